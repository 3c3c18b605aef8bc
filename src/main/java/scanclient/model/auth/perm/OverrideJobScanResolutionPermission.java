/*
 * Global permission described as overriding a job's scan resolution; code outside this package
 * obtains it as INSTANCE, the constructor being package-private.
 */
package scanclient.model.auth.perm;

public class OverrideJobScanResolutionPermission extends GlobalPermission {

    public static final OverrideJobScanResolutionPermission INSTANCE = new OverrideJobScanResolutionPermission();

    OverrideJobScanResolutionPermission() {
        // Permission.toString turns this into translation key override_job_scan_resolution.
        setDescription("Override job scan resolution");
    }
}
