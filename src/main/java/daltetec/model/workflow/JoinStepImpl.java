package daltetec.model.workflow;

/**
 * Ends the subprocesses started by the matching fork step (see WorkflowImpl.findJoinForFork).
 * Like ForkStepImpl, its activity and security type are fixed.
 */
public class JoinStepImpl extends LinearStepImpl {

	private static final long serialVersionUID = 1L;

	public JoinStepImpl() {
		super.setActivity(InternalActivities.JOIN);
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
}
