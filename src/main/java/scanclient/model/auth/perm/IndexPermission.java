package scanclient.model.auth.perm;

public class IndexPermission extends ActivityPermission {

    public static final IndexPermission INSTANCE = new IndexPermission();

    IndexPermission() {
        super("com.miriria.index");
        // Permission.toString turns this into translation key index.
        setDescription("Index");
    }
}
