/*
 * Global permission described as overriding a job's scan profile, used through INSTANCE since the
 * constructor is package-private.
 */
package scanclient.model.auth.perm;

public class OverrideJobScanProfilePermission extends GlobalPermission {

    public static final OverrideJobScanProfilePermission INSTANCE = new OverrideJobScanProfilePermission();

    OverrideJobScanProfilePermission() {
        // Permission.toString turns this into translation key override_job_scan_profile.
        setDescription("Override job scan profile");
    }
}
