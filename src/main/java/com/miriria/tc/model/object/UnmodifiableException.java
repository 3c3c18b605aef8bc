package com.miriria.tc.model.object;

/**
 * Thrown when a script tries to change an object that is read only.
 */
public class UnmodifiableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnmodifiableException(String message) {
		super(message);
	}
}
