package com.miriria.workflow;

/**
 * A workflow definition: a graph of steps reached from the initial step.
 */
public interface Workflow {

	Step getInitialStep();

	String getName();

	String getDescription();
}
