/*
 * Shared permission instance, exposed as INSTANCE, carrying the fixed description "Batch
 * Manager-Change priority".
 */
package scanclient.model.auth.perm;

public class BatchManagerChangePriorityPermission extends AccessPermission {

    public static final BatchManagerChangePriorityPermission INSTANCE = new BatchManagerChangePriorityPermission();

    BatchManagerChangePriorityPermission() {
        setDescription("Batch Manager-Change priority");
    }
}
