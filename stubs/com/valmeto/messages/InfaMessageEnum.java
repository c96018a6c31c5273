package com.valmeto.messages;

/**
 * Stand-in for the maker's message library (not available here): a message that an exception
 * formats with java.text.MessageFormat.
 */
public interface InfaMessageEnum {

	public String getPattern();
}
