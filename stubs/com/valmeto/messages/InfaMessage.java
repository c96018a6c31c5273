package com.valmeto.messages;

/** Stand-in for the maker's message library: a message with its arguments. */
public interface InfaMessage {

	public InfaMessageEnum getMessageEnum();

	public Object[] getArgs();
}
