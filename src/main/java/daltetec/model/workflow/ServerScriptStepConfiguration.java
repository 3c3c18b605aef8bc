/*
 * Server script step whose only setting is the inherited script. It counts as empty when that
 * script is blank, and it never refers to index classes.
 */
package daltetec.model.workflow;

import scanclient.model.Job;
import scanclient.model.index.IndexClass;

public class ServerScriptStepConfiguration extends StepConfigurationImpl {
	
	@Override
	public StepConfigurationImpl duplicateInJob(Job job) {
		return super.clone();
	}

	@Override
	public boolean isEmptyConfiguration() {
		return super.isScriptEmpty();
	}

	@Override
	public boolean usesIndexClass(IndexClass ic) {
		return false;
	}

	@Override
	public void removeIndexClass(IndexClass ic) {
	}
	
}
