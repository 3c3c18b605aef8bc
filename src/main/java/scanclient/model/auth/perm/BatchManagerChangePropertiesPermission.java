/*
 * Shared permission instance, exposed as INSTANCE, carrying the fixed description "Batch
 * Manager-Change properties".
 */
package scanclient.model.auth.perm;

public class BatchManagerChangePropertiesPermission extends AccessPermission {

    public static final BatchManagerChangePropertiesPermission INSTANCE = new BatchManagerChangePropertiesPermission();

    BatchManagerChangePropertiesPermission() {
        setDescription("Batch Manager-Change properties");
    }
}
