/*
 * Shared permission instance, exposed as INSTANCE, carrying the fixed description "Batch
 * Manager-Change mode".
 */
package scanclient.model.auth.perm;

public class BatchManagerChangeModePermission extends AccessPermission {

    public static final BatchManagerChangeModePermission INSTANCE = new BatchManagerChangeModePermission();

    BatchManagerChangeModePermission() {
        setDescription("Batch Manager-Change mode");
    }
}
