/*
 * Shared permission instance, exposed as INSTANCE, carrying the fixed description "Batch
 * Manager-Change step".
 */
package scanclient.model.auth.perm;

public class BatchManagerChangeStepPermission extends AccessPermission {

    public static final BatchManagerChangeStepPermission INSTANCE = new BatchManagerChangeStepPermission();

    BatchManagerChangeStepPermission() {
        setDescription("Batch Manager-Change step");
    }
}
