/*
 * Creates a data transport session from a handler, application data and authentication info, with
 * no URI or port.
 */
package com.valmeto.pcsf.datatransport;

import com.valmeto.pcsf.authenticationframework.AuthenticationInfo;

public interface InMemoryDataTransportFramework {

	public DataTransportSession createSession(SessionHandler sessionHandler, String appData, AuthenticationInfo authenticationInfo) throws DataTransportException;
	
}
