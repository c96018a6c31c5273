/*
 * Error texts of the transport, each a pattern whose numbered placeholders take the arguments
 * given where it is raised, such as the peer's text for REFUSED or the waited milliseconds for
 * TIMED_OUT.
 */
package com.valmeto.pcsf.datatransport;

import com.valmeto.messages.InfaMessageEnum;

/**
 * The framework's own error texts.
 */
public enum DataTransportMessageEnum implements InfaMessageEnum {

	CONNECT_FAILED("Cannot open a session to {0}: {1}"),
	AUTHENTICATOR_NOT_AVAILABLE("PASSWORD_AUTHENTICATED needs a UserAuthenticator"),
	AUTHENTICATION_FAILED("Authentication of {0} failed"),
	REFUSED("Refused by the peer: {0}"),
	TIMED_OUT("Nothing came within {0,number,#} ms"),
	SESSION_CLOSED("Session closed: {0}"),
	CHANNEL_CLOSED("Channel closed"),
	IO_ERROR("I/O error: {0}"),
	INTERRUPTED("Interrupted while waiting");

	private final String pattern;

	private DataTransportMessageEnum(String pattern) { this.pattern = pattern; }

	public String getPattern() { return pattern; }
}
