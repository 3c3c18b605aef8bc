/*
 * Shared permission instance, exposed as INSTANCE, carrying the fixed description "Batch
 * Manager-Promote".
 */
package scanclient.model.auth.perm;

public class BatchManagerPromotePermission extends AccessPermission {

    public static final BatchManagerPromotePermission INSTANCE = new BatchManagerPromotePermission();

    BatchManagerPromotePermission() {
        setDescription("Batch Manager-Promote");
    }
}
