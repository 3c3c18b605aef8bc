/*
 * Represents a permission tied to a named activity string, with hashing and equality based on that
 * string. getSufficientPermissionsForActivity maps a requested activity to the permissions that
 * satisfy it: shared instances for three known names, otherwise a new instance wrapping the name.
 */
package scanclient.model.auth.perm;

public class ActivityPermission extends AccessPermission {

    private static final long serialVersionUID = -4134618229147507712L;
    private String activity;

    /**
     * Transient, so after deserialization hashComputed reads false and the hash is recomputed on
     * the next call.
     */
    private transient int hashcode;
    private transient boolean hashComputed = false;

    public ActivityPermission(String activity) {
        this.activity = activity;
    }

    ActivityPermission() {
    }

    @Override
    public int hashCode() {
        if (!hashComputed) {
            // Throws NullPointerException when activity is null, as with an instance from the
            // no-argument constructor.
            hashcode = ActivityPermission.class.hashCode() + activity.hashCode();
            hashComputed = true;
        }
        return hashcode;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        // instanceof also accepts subclasses, so any ActivityPermission with the same activity
        // string passes this check.
        if (o instanceof ActivityPermission)
            return activity.equals(((ActivityPermission) o).activity);
        return false;
    }

    public String getActivity() {
        return activity;
    }

    private void setActivity(String activity) {
        this.activity = activity;
    }

    /**
     * For an activity, determine what explicit permissions should be required.
     *
     * @param requiredActivity Activity, e.g. com.miriria.scan.
     * @return An array of the required permissions, or null if the activity is null.
     */
    public static ActivityPermission[] getSufficientPermissionsForActivity(String requiredActivity) {
        if (requiredActivity == null)
            return null;
        // For example, "com.miriria.batch.create" yields two permissions, create-batch and scan,
        // while an unrecognized name yields a single new instance holding that name.
        switch (requiredActivity) {
        case "com.miriria.batch.create":
            return new ActivityPermission[] {CreateBatchPermission.INSTANCE, ScanPermission.INSTANCE};
        case "com.miriria.scan":
            return new ActivityPermission[] {ScanPermission.INSTANCE};
        case "com.miriria.index":
            return new ActivityPermission[] {IndexPermission.INSTANCE};
        default:
            return new ActivityPermission[] {new ActivityPermission(requiredActivity)};
        }
    }

}
