/*
 * Global permission described as overriding a job's scan page mode; outside this package it can
 * only be obtained as INSTANCE.
 */
package scanclient.model.auth.perm;

public class OverrideJobScanPageModePermission extends GlobalPermission {

    public static final OverrideJobScanPageModePermission INSTANCE = new OverrideJobScanPageModePermission();

    OverrideJobScanPageModePermission() {
        // Permission.toString turns this into translation key override_job_scan_page_mode.
        setDescription("Override job scan page mode");
    }
}
