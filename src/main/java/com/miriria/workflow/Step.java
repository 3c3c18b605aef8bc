package com.miriria.workflow;

/**
 * One step of a workflow.
 */
public interface Step {

	String getName();

	String getDisplayName();
}
