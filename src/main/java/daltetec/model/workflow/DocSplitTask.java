/*
 * A queued task for one split run, built from a job id, a DocSplitProfile whose name becomes the
 * task name, a priority and a token count. The document to split and the step configuration are
 * public fields set directly by callers.
 */
package daltetec.model.workflow;

import scanclient.model.Document;
import scanclient.model.index.DocSplitProfile;

/**
 * A task for document splitting.
 */
public class DocSplitTask extends TaskImpl {
    private DocSplitProfile profile;

    public Document splitDoc;
    public DocSplitStepConfiguration config;

    public DocSplitTask() {
    }

    public DocSplitTask(final String jobUuid, final DocSplitProfile profile, final int priority, final int tokenCount) {
        // profile must be non-null, because its name is read before the field is assigned.
        super(jobUuid, profile.getName(), priority);
        this.profile = profile;
        this.tokenCount = tokenCount;
    }

    public DocSplitProfile getProfile() {
        return profile;
    }

    public void setProfile(final DocSplitProfile profile) {
        this.profile = profile;
    }

    /**
     * Joins the inherited task name and the uuid with a slash to identify the task in log output.
     */
    public String getLoggingIdentifier() {
        return name + "/" + getUuid();
    }
}
