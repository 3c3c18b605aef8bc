package com.miriria.workflow;

import java.util.List;

/**
 * A running instance of a workflow.
 */
public interface Process {

	Workflow getWorkflow();

	List<Step> getCompletedSteps();

	Step getCurrentStep();

	void selectBranchingStepBranch(BranchingStep step, BranchingStep.Branch branch) throws WorkflowException;
}
