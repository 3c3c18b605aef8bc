package scanclient.model.auth.perm;

/**
 * Permission that is not bound to a job, step or object; held by a group or not at all.
 */
public abstract class GlobalPermission extends Permission {

    private static final long serialVersionUID = -3054412260128386931L;

    GlobalPermission() {
    }
}
