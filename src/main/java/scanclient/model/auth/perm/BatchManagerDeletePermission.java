/*
 * Shared permission instance, exposed as INSTANCE, carrying the fixed description "Batch
 * Manager-Delete".
 */
package scanclient.model.auth.perm;

public class BatchManagerDeletePermission extends AccessPermission {

    public static final BatchManagerDeletePermission INSTANCE = new BatchManagerDeletePermission();

    BatchManagerDeletePermission() {
        setDescription("Batch Manager-Delete");
    }
}
