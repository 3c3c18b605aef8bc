package scanclient.model.auth.perm;

public class CreateBatchPermission extends ActivityPermission {

    public static final CreateBatchPermission INSTANCE = new CreateBatchPermission();

    CreateBatchPermission() {
        super("com.miriria.batch.create");
        // Permission.toString turns this into translation key create_batch.
        setDescription("Create batch");
    }
}
