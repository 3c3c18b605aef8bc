/*
 * Shared permission instance, exposed as INSTANCE, carrying the fixed description "Batch
 * Manager-Change privacy status".
 */
package scanclient.model.auth.perm;

public class BatchManagerChangePrivacyPermission extends AccessPermission {

    public static final BatchManagerChangePrivacyPermission INSTANCE = new BatchManagerChangePrivacyPermission();

    BatchManagerChangePrivacyPermission() {
        setDescription("Batch Manager-Change privacy status");
    }
}
