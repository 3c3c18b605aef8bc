/*
 * Global permission described as overriding a job's scan image mode; the constructor is
 * package-private, so code elsewhere uses INSTANCE.
 */
package scanclient.model.auth.perm;

public class OverrideJobScanImageModePermission extends GlobalPermission {

    public static final OverrideJobScanImageModePermission INSTANCE = new OverrideJobScanImageModePermission();

    OverrideJobScanImageModePermission() {
        // Permission.toString turns this into translation key override_job_scan_image_mode.
        setDescription("Override job scan image mode");
    }
}
