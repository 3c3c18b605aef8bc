/*
 * Per-job permission keyed by a numeric job ID. ID 0 marks the shared all-jobs instance, which
 * every specific job permission lists among the permissions that imply it.
 */
package scanclient.model.auth.perm;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JobPermission extends ObjectPermission {

    private static final long serialVersionUID = 5230773728682279577L;
    public static final long JOB_ID_ALL = 0L;
    public static final JobPermission INSTANCE_ALL_JOBS = new JobPermission(JOB_ID_ALL, "All_Jobs");

    private JobPermission(long jobId, String description) {
        super(jobId);
        setDescription(description);
    }

    public JobPermission(long jobId) {
        super(jobId);
    }

    JobPermission() {
    }

    @Override
    public Set<Permission> impliedBy() {
        // The inherited set is copied so that adding to it does not alter the set returned by the
        // superclass.
        Set<Permission> ret = new HashSet<>(super.impliedBy());
        // The all-jobs instance is not added to its own set.
        if (this.getObjectId() != JOB_ID_ALL)
            ret.add(INSTANCE_ALL_JOBS);
        // else it is the ALL_JOBS permission, and we need not add anything
        return Collections.unmodifiableSet(ret);
    }

    @Override
    public String toString() {
        super.toString();
        // The all-jobs permission uses the inherited display text. Other jobs prefer
        // displayString, then description, then the ID.
        if (this.objectId == JOB_ID_ALL)
            return super.toString();
        if (displayString != null) {
            return displayString;
        }
        if (getDescription() != null) {
            return getDescription();
        }
        return getId();
    }
}
