package com.valmeto.pcsf.datatransport;

import com.valmeto.pcsf.authenticationframework.AuthenticationInfo;

import java.util.concurrent.Executor;

public interface DataTransportSession {

	public void close() throws DataTransportException;

	/**
	 * Unlike close, declares no checked exception, so it can be called from callbacks that cannot
	 * throw; the reason string is its only input.
	 */
	public void terminate(String reason);
	
	public boolean isOpen();

	public DataTransportChannel startChannel(String appData) throws DataTransportException;

	public DataTransportChannel getDefaultChannel();
	
	public void setSessionHandler(SessionHandler sessionHandler);

	public void setExecutor(Executor executor);
	
	public Executor getExecutor();
	
	/**
	 * Object-typed, unlike the String appData given to startChannel and createSession; callers
	 * must cast what getAppData returns.
	 */
	public void setAppData(Object appData);
	
	public Object getAppData();
	
	/**
	 * Returns the AuthenticationInfo which contains the detailed information in response to
	 * an authentication. This is non-null only in case of Listening servers doing authentication
	 * using non-socket based mechanisms such as Kerberos.
	 */
	public AuthenticationInfo getAuthenticationInfo() ; 

	/**
	 * Returns the ready-for-consumption credential which was provided by the client to authenticate.
	 * e.g (1) for password authentications, this is the password credential
	 * (2) for security token (Kerberos) authentications, this is the string representation of security token.
	 */
	public String getCredential() ;

	public ClientConnectionInfo getClientConnectionInfo() ;

}
