package scanclient.model.auth.perm;

public class WorkOfflinePermission extends GlobalPermission {

    public static final WorkOfflinePermission INSTANCE = new WorkOfflinePermission();

    WorkOfflinePermission() {
        // Permission.toString turns this into translation key work_offline.
        setDescription("Work offline");
    }
}
