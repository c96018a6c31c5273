/*
 * Flag values that SessionFlags gathers into an EnumSet.
 */
package com.valmeto.pcsf.datatransport;

public enum SessionFlag {
	NONE,ANONYMOUS,PASSWORD_AUTHENTICATED,SECURE_CONNECTION_MODE, UNSECURE_CONNECTION_MODE	
}
