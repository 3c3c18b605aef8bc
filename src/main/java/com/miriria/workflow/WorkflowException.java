package com.miriria.workflow;

/**
 * Thrown when a workflow operation is not valid in the process's current state.
 */
public class WorkflowException extends Exception {

	private static final long serialVersionUID = 1L;

	public WorkflowException(String message) {
		super(message);
	}
}
