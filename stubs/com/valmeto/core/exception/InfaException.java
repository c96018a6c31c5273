package com.valmeto.core.exception;

/**
 * Stand-in for the maker's core exception library (not available here): the base of its
 * exceptions, with only what this project calls.
 */
public class InfaException extends Exception {

	protected InfaException(String message, Throwable cause) {
		super(message, cause);
	}
}
