package com.valmeto.pcsf.datatransport;

import com.valmeto.pcsf.authenticationframework.UserAuthenticator;

import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * Opens sessions on a URI and listens for incoming ones on a port. The createSession overloads
 * add, in turn, a timeout with its TimeUnit, then user, password and authdomain credentials, or an
 * authenticationType string in place of those credentials. The listener methods take a port and
 * return an int. unregisterSessionListener is keyed by the port alone.
 */
public interface DataTransportFramework {

	/**
	 * Create a DataTransportSession on specified URI.
	 * @param uri
	 * @param sessionFlags
	 * @param sessionHandler
	 * @return DataSession
	 * @throws Exception
	 */
	public DataTransportSession createSession(URI uri, SessionFlags sessionFlags, SessionHandler sessionHandler, String appData) throws DataTransportException;

	/**
	 * Create a DataTransportSession on specified URI for the specified
	 * amount of time.
	 * @param uri
	 * @param sessionFlags
	 * @param sessionHandler
	 * @return Data Session
	 * @throws Exception
	 */
	public DataTransportSession createSession(URI uri, SessionFlags sessionFlags, SessionHandler sessionHandler, String appData, long timeout, TimeUnit unit) throws DataTransportException;
	
	/**
	 * Create a DataTransportSession with authentication on specified URI for the specified
	 * amount of time.
	 * @param uri
	 * @param sessionFlags
	 * @param sessionHandler
	 * @param appData
	 * @param timeout
	 * @param unit
	 * @param user
	 * @param password
	 * @param authdomain
	 * @return Data Session
	 * @throws Exception
	 */
	public DataTransportSession createSession(URI uri, SessionFlags sessionFlags, SessionHandler sessionHandler, String appData, long timeout, TimeUnit unit, String user, String password, String authdomain) throws DataTransportException;
	
	/**
	 * Create a DataTransportSession with authentication on specified URI for the specified
	 * amount of time.
	 * @param uri
	 * @param sessionFlags
	 * @param sessionHandler
	 * @param appData
	 * @param timeout
	 * @param unit
	 * @param authenticationType
	 * @return Data Session
	 * @throws Exception
	 */
	
	public DataTransportSession createSession(URI uri, SessionFlags sessionFlags, SessionHandler sessionHandler, String appData, long timeout, TimeUnit unit, String authenticationType) throws DataTransportException;

	/**
	 * Register a SessionListener on specified port for the DataTransportFramework. The
	 * specified sessionHandler will get invoked when a new Session is created.
	 * @param port
	 * @param sessionHandler
	 * @return
	 * @throws Exception
	 */
	public int registerSessionListener(int port, SessionHandler sessionHandler) throws DataTransportException;
	
	/**
	 * Register a SessionListener with authentication on specified port for the DataTransportFramework. The
	 * specified sessionHandler will get invoked when a new Session is created.
	 * @param port
	 * @param sessionHandler
	 * @param sessionFlags
	 * @param ua
	 * @return
	 * @throws Exception
	 */
	public int registerSessionListener(int port, SessionHandler sessionHandler, SessionFlags sessionFlags, 
			UserAuthenticator ua) throws DataTransportException;

	/**
	 * Unregisters a SessionListener on the specified port for the DataTransportFramework.
	 * @param port
	 * @throws Exception
	 */
	public void unregisterSessionListener(int port) throws DataTransportException;

	/**
	 * Takes no port, unlike unregisterSessionListener(port), which removes a single listener; this
	 * applies to the framework as a whole.
	 */
	public void close() throws DataTransportException;


}
