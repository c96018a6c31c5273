package com.valmeto.messages;

/** Stand-in for the maker's message library: a java.text.MessageFormat pattern. */
public interface InfaMessageEnum {

	public String getPattern();
}
