/*
 * A task tied to an OCR profile and named after it, holding a total token count and a public work
 * node.
 */
package daltetec.model.workflow;

import scanclient.model.WNode;
import scanclient.model.index.OCRProfile;

public class OCRTask extends TaskImpl {
	private OCRProfile profile;
	public WNode ocrNode;

	public OCRTask() {
	}

	public OCRTask(String taskId, OCRProfile profile, int distance, int totalTokenCount) {
		// The profile must be non-null, since its name is read here.
		super(taskId, profile.getName(), distance);

		this.profile = profile;
		this.tokenCount = totalTokenCount;
	}

	public OCRProfile getProfile() {
		return this.profile;
	}

	public void setProfile(OCRProfile profile) {
		this.profile = profile;
	}
}
