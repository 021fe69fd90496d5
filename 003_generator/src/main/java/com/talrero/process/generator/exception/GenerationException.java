package com.talrero.process.generator.exception;

/**
 * Thrown when generating the assets of a process (flow services, triggers, PRT fragments) fails.
 */
public class GenerationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Use when only a message describes the failure; no cause is kept.
	 */
	public GenerationException(String message) {
		super(message);
	}

	public GenerationException(Throwable cause) {
		super(cause);
	}
}
