/*
 * Gives a step a single successor and carries that link through copying and comparison, each
 * method following the successor chain recursively. Copying checks the target workflow or copy map
 * before creating anything, so a step reached twice or through a loop is copied once and every
 * link points at that one copy. Comparisons record visited steps in an optional set for the same
 * reason.
 */
package daltetec.model.workflow;

import com.miriria.workflow.LinearStep;
import com.miriria.workflow.Step;

import java.util.Map;
import java.util.Set;

import scanclient.model.Job;

public class LinearStepImpl extends StepImpl implements LinearStep {

	private static final long serialVersionUID = 1L;

	private StepImpl nextStep;

	@Override
	public Step getNextStep() {
		return this.nextStep;
	}

	public StepImpl getStepFollowing() {
		return this.nextStep;
	}

	public void setStepFollowing(StepImpl step) {
		this.nextStep = step;
	}

	@Override
	public StepImpl backupInWorkflow(WorkflowImpl newWorkflow) {
		LinearStepImpl clone = (LinearStepImpl) newWorkflow.getStepByUuid(this.getUuid());
		if (clone == null) { // no backup for this object has been made yet
			clone = (LinearStepImpl) this.backup();
			// Registering the clone before backing up its successor lets a chain that loops back
			// here find it instead of recursing again.
			newWorkflow.addStep(clone);

			clone.nextStep = (nextStep != null) ? nextStep.backupInWorkflow(newWorkflow) : null;
		}
		return clone;
	}

	@Override
	public StepImpl duplicateInJob(WorkflowImpl jobCopyWorkflow, Map<StepImpl, StepImpl> origToCopyMap, Job jobCopy) {
		LinearStepImpl clone = (LinearStepImpl) origToCopyMap.get(this);
		if (clone == null) { // no copy of this object has been made yet
			clone = (LinearStepImpl) this.duplicate(jobCopy);
			jobCopyWorkflow.addStep(clone);
			// Mapping before recursing plays the same role as registering in backupInWorkflow.
			origToCopyMap.put(this, clone);
			clone.nextStep = (this.nextStep != null) ? this.nextStep.duplicateInJob(jobCopyWorkflow, origToCopyMap, jobCopy)
					: null;
		}
		return clone;
	}

	@Override
	public boolean equalsAsGraph(StepImpl other, Set<StepImpl> alreadyCompared) {
		if (!super.equalsAsGraph(other, alreadyCompared))
			return false;

		// A step already in the set counts as equal; marking it before recursing lets loops end
		// here.
		if (alreadyCompared != null) {
			// check if we have already compared this step - if so, we can return true
			if (alreadyCompared.contains(this))
				return true;

			alreadyCompared.add(this);
		}

		LinearStepImpl o = (LinearStepImpl) other;

		// The same successor, including both null, means equal; past this, a null successor here
		// means only the other has one.
		if (this.nextStep == o.nextStep)
			return true;

		if (this.nextStep == null)
			return false;

		if (!this.nextStep.equalsAsGraph(o.nextStep, alreadyCompared))
			return false;

		return true;
	}

	@Override
	public boolean equalsWithStep(StepImpl other, Set<StepImpl> alreadyCompared) {
		if (!super.equalsWithStep(other, alreadyCompared))
			return false;

		if (alreadyCompared != null) {
			// check if we have already compared this step - if so, we can return true
			if (alreadyCompared.contains(this))
				return true;

			alreadyCompared.add(this);
		}

		LinearStepImpl o = (LinearStepImpl) other;

		if (this.nextStep == o.nextStep)
			return true;

		if (this.nextStep == null)
			return false;

		if (!this.nextStep.equalsWithStep(o.nextStep, alreadyCompared))
			return false;

		return true;
	}
}
