/*
 * A workflow step whose activity is fixed to the fork activity and whose security type is always
 * SYSTEM, adding only a fork level to the linear step; the private string accessors convert that
 * level to and from its enum name, and step equality also requires equal levels.
 */
package daltetec.model.workflow;

import com.miriria.workflow.ForkStep;

import java.util.Set;

public class ForkStepImpl extends LinearStepImpl implements ForkStep {

	private static final long serialVersionUID = 1L;

	private ForkLevel forkLevel;

	public ForkStepImpl() {
		// These calls go to super because this class's own setters ignore their argument.
		super.setActivity(InternalActivities.FORK);
		super.setSecurityType(StepSecurityType.SYSTEM);
	}

	@Override
	public void setActivity(String activity) {
		// the activity isn't changeable
	}

	@Override
	public StepSecurityType getSecurityType() {
		return StepSecurityType.SYSTEM;
	}

	@Override
	public void setSecurityType(StepSecurityType securityType) {
		// the security type isn't changeable
	}

	@Override
	public ForkLevel getForkLevel() {
		return this.forkLevel;
	}

	public void setForkLevel(ForkLevel forkLevel) {
		this.forkLevel = forkLevel;
	}

	private String getForkLevelStr() {
		return this.forkLevel != null ? this.forkLevel.name() : null;
	}

	private void setForkLevelStr(String forkLevelName) {
		// A null or empty name clears the level; any other name not in ForkLevel makes valueOf
		// throw IllegalArgumentException.
		this.forkLevel = (forkLevelName == null || forkLevelName.isEmpty()) ? null : ForkLevel.valueOf(forkLevelName);
	}

	@Override
	public boolean equalsWithStep(StepImpl other, Set<StepImpl> already) {
		if (!super.equalsWithStep(other, already))
			return false;

		ForkStepImpl o = (ForkStepImpl) other;

		if (o.forkLevel != this.forkLevel)
			return false;

		return true;
	}
}
