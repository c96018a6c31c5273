package com.valmeto.core.exception;

import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

import java.text.MessageFormat;

/** Stand-in for the maker's exception library: its text is its message formatted with its arguments. */
public class CheckedException extends InfaException {

	public CheckedException(InfaException exception) {
		super(exception.getMessage(), exception);
	}

	public CheckedException(InfaMessageEnum msgEnum, Object... arguments) {
		this(null, msgEnum, arguments);
	}

	public CheckedException(InfaMessage message) {
		this(null, message.getMessageEnum(), message.getArgs());
	}

	public CheckedException(Throwable cause, InfaMessageEnum msgEnum, Object... arguments) {
		super(MessageFormat.format(msgEnum.getPattern(), arguments), cause);
	}
}
