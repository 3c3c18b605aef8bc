package daltetec.model.workflow;

/**
 * Specifies what to do when the given step fails.
 */
public enum OnStepError {
	ABORT, CONTINUE, SCRIPT
}
