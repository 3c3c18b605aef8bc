package scanclient.model.auth.perm;

/**
 * Permission to access something: an activity, a job, a step or a batch manager action. Groups
 * must hold all access permissions a check asks for.
 */
public abstract class AccessPermission extends Permission {

    private static final long serialVersionUID = 2170394116213563925L;

    AccessPermission() {
    }
}
