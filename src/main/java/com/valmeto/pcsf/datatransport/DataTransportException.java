/*
 * Base checked exception of the data transport package, built on CheckedException from a wrapped
 * exception, a message enum with arguments, or a prebuilt InfaMessage.
 */
package com.valmeto.pcsf.datatransport;

import com.valmeto.core.exception.CheckedException;
import com.valmeto.core.exception.InfaException;
import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

public class DataTransportException extends CheckedException {

	public DataTransportException(InfaException ee) {
		super(ee);
	}
	
	public DataTransportException(InfaMessageEnum exceptionMessageEnum, Object... arguments) {
		super(exceptionMessageEnum, arguments);
	}
	
	public DataTransportException(InfaMessage infaMsg) {
		super(infaMsg);
	}
	
	/**
	 * This form unpacks the message into its enum and arguments before passing them on, so a null
	 * infaMsg throws NullPointerException here.
	 */
	public DataTransportException(Throwable cause, InfaMessage infaMsg) {
		super(cause, infaMsg.getMessageEnum(), infaMsg.getArgs());
	}
	
	public DataTransportException(Throwable cause, InfaMessageEnum exceptionMessageEnum, Object... arguments) {
		super(cause, exceptionMessageEnum, arguments);
	}
}
