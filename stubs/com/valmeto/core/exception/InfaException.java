package com.valmeto.core.exception;

/** Stand-in for the maker's exception library: the base of its exceptions. */
public class InfaException extends Exception {

	protected InfaException(String message, Throwable cause) {
		super(message, cause);
	}
}
