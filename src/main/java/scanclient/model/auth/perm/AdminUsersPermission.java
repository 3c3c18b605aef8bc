package scanclient.model.auth.perm;

public class AdminUsersPermission extends GlobalPermission {

    public static final AdminUsersPermission INSTANCE = new AdminUsersPermission();

    AdminUsersPermission() {
        // Permission.toString turns this into translation key administer_users.
        setDescription("Administer users");
    }
}
