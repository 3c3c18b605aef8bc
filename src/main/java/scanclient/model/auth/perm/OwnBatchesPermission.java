package scanclient.model.auth.perm;

public class OwnBatchesPermission extends GlobalPermission {

    public static final OwnBatchesPermission INSTANCE = new OwnBatchesPermission();

    OwnBatchesPermission() {
        // Permission.toString turns this into translation key delete_own_batches.
        setDescription("Delete own batches");
    }
}
