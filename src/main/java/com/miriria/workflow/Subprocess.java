package com.miriria.workflow;

/**
 * A process started by a fork step of its parent process.
 */
public interface Subprocess extends Process {

	Process getParentProcess();

	ForkStep getForkStep();
}
