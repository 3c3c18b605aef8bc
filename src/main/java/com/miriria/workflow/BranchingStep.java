package com.miriria.workflow;

import java.util.Set;

/**
 * A step whose following step is chosen among named branches.
 */
public interface BranchingStep extends Step {

	Set<Branch> getBranches();

	Branch getBranchByName(String name);

	/**
	 * A named way out of a branching step.
	 */
	interface Branch {

		String getName();

		Step getStep();
	}
}
