package daltetec.model.workflow;

/**
 * State of a process within its current step. Stored by name (ProcessImpl.getStepStateStr,
 * BatchInfo.stepState).
 */
public enum StepState {
	/** Waiting for a user or an engine to pick the step up. */
	WAITING,
	/** The step is being worked on. */
	RUNNING,
	/** The step failed; the process carries the error summary and detail. */
	ERROR
}
