package scanclient.model.auth.perm;

public class BatchManagerPermission extends AccessPermission {

    public static final BatchManagerPermission INSTANCE = new BatchManagerPermission();

    BatchManagerPermission() {
        // Permission.toString turns this into translation key batch_manager.
        setDescription("Batch Manager");
    }
}
