/*
 * Checked exception for data transport authentication failures; each constructor forwards its
 * arguments unchanged to DataTransportException, so callers catching that base type also catch
 * this one.
 */
package com.valmeto.pcsf.datatransport;

import com.valmeto.core.exception.InfaException;
import com.valmeto.messages.InfaMessageEnum;

public class DataTransportAuthenticationException extends DataTransportException {

	public DataTransportAuthenticationException(InfaException se) {
		super(se);
	}
	
	public DataTransportAuthenticationException(InfaMessageEnum exceptionMessageEnum, Object... arguments) {
		super(exceptionMessageEnum, arguments);
	}
	
	public DataTransportAuthenticationException(Throwable cause, InfaMessageEnum exceptionMessageEnum, Object... arguments) {
		super(cause, exceptionMessageEnum, arguments);
	}
}
