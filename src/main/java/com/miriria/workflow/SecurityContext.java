package com.miriria.workflow;

/**
 * The context a workflow operation runs in; subclasses add who runs it.
 */
public class SecurityContext {

	public SecurityContext() {
	}
}
