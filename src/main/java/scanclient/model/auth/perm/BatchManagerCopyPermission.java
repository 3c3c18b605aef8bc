/*
 * Shared permission instance, exposed as INSTANCE, carrying the fixed description "Batch
 * Manager-Create Batch Copy".
 */
package scanclient.model.auth.perm;

public class BatchManagerCopyPermission extends AccessPermission {

    public static final BatchManagerCopyPermission INSTANCE = new BatchManagerCopyPermission();

    BatchManagerCopyPermission() {
        setDescription("Batch Manager-Create Batch Copy");
    }
}
