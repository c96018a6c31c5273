/*
 * Checked DataTransportException subclass whose three constructors forward their arguments
 * unchanged; its simple name matches java.util.concurrent.TimeoutException, so files importing
 * both must qualify one.
 */
package com.valmeto.pcsf.datatransport;

import com.valmeto.core.exception.InfaException;
import com.valmeto.messages.InfaMessageEnum;

public class TimeoutException extends DataTransportException {

	public TimeoutException(InfaException se) {
		super(se);
	}
	
	public TimeoutException(InfaMessageEnum exceptionMessageEnum, Object... arguments) {
		super(exceptionMessageEnum, arguments);
	}
	
	public TimeoutException(Throwable cause, InfaMessageEnum exceptionMessageEnum, Object... arguments) {
		super(cause, exceptionMessageEnum, arguments);
	}
}
