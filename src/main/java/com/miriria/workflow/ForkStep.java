package com.miriria.workflow;

/**
 * A linear step that starts one subprocess per node of its fork level; the matching join step ends them.
 */
public interface ForkStep extends LinearStep {

	ForkLevel getForkLevel();

	/**
	 * The kind of node each subprocess runs on.
	 */
	enum ForkLevel {
		DOCUMENT, FOLDER
	}
}
