package com.miriria.workflow;

/**
 * A step with at most one following step.
 */
public interface LinearStep extends Step {

	Step getNextStep();
}
