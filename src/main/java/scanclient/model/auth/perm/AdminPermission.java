package scanclient.model.auth.perm;

public class AdminPermission extends GlobalPermission {

    public static final AdminPermission INSTANCE = new AdminPermission();

    AdminPermission() {
        // Permission.toString turns this into translation key administrator.
        setDescription("Administrator");
    }
}
