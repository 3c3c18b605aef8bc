/*
 * Configuration for the feedback-sending step that adds no fields: duplication is a plain clone,
 * it is empty exactly when its script is, and it never uses index classes.
 */
package daltetec.model.workflow;

import scanclient.model.Job;
import scanclient.model.index.IndexClass;

public class InfuseSendFeedbackStepConfiguration extends StepConfigurationImpl {
	@Override
	public StepConfigurationImpl duplicateInJob(Job jobCopy) {
		return super.clone();
	}

	@Override
	public boolean isEmptyConfiguration() {
		return super.isScriptEmpty();
	}

	@Override
	public boolean usesIndexClass(IndexClass indexClass) {
		return false;
	}

	@Override
	public void removeIndexClass(IndexClass indexClass) {
	}

}
