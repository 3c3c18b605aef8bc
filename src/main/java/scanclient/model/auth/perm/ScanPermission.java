package scanclient.model.auth.perm;

public class ScanPermission extends ActivityPermission {

    public static final ScanPermission INSTANCE = new ScanPermission();

    ScanPermission() {
        super("com.miriria.scan");
        // Permission.toString turns this into translation key scan.
        setDescription("Scan");
    }
}
