package com.miriria.tc.model.object;

/**
 * Thrown when the environment (such as a remote engine's version) is not supported.
 */
public class UnsupportedEnvironmentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnsupportedEnvironmentException(String message) {
		super(message);
	}
}
