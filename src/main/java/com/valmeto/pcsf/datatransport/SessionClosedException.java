/*
 * Checked data transport exception with the same three constructor forms as its siblings, each
 * forwarding unchanged to DataTransportException.
 */
package com.valmeto.pcsf.datatransport;

import com.valmeto.core.exception.InfaException;
import com.valmeto.messages.InfaMessageEnum;

public class SessionClosedException extends DataTransportException {

	public SessionClosedException(InfaException se) {
		super(se);
	}
	
	public SessionClosedException(InfaMessageEnum exceptionMessageEnum, Object... arguments) {
		super(exceptionMessageEnum, arguments);
	}
	
	public SessionClosedException(Throwable cause, InfaMessageEnum exceptionMessageEnum, Object... arguments) {
		super(cause, exceptionMessageEnum, arguments);
	}
}
