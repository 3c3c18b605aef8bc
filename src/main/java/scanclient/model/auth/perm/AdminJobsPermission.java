package scanclient.model.auth.perm;

public class AdminJobsPermission extends AccessPermission {

    public static final AdminJobsPermission INSTANCE = new AdminJobsPermission();

    AdminJobsPermission() {
        // Permission.toString turns this into translation key administer_jobs.
        setDescription("Administer jobs");
    }
}
