/*
 * Global permission described as accessing other users' private batches; callers outside the
 * package use INSTANCE, as the constructor is package-private.
 */
package scanclient.model.auth.perm;

public class PrivateBatchesOfOthersPermission extends GlobalPermission {

    public static final PrivateBatchesOfOthersPermission INSTANCE = new PrivateBatchesOfOthersPermission();

    PrivateBatchesOfOthersPermission() {
        // Permission.toString turns this into translation key access_private_batches_of_others.
        setDescription("Access private batches of others");
    }
}
