/*
 * Joins a caller-side session straight to a fresh service-side session for each createSession,
 * with no socket. Each side sends its frames by calling the other's receive method, and both use
 * one daemon pool.
 */
package com.valmeto.pcsf.datatransport;

import static com.valmeto.pcsf.datatransport.DataTransportMessageEnum.IO_ERROR;

import com.valmeto.pcsf.authenticationframework.AuthenticationInfo;

import java.io.IOException;
import java.util.concurrent.*;

/** Sessions within one process: each joins the caller to a session of the service side. */
public class InMemoryDataTransportFrameworkImpl implements InMemoryDataTransportFramework {

	private final SessionHandler serviceHandler;
	private final ExecutorService executor = DataTransportFrameworkImpl.daemonPool();

	public InMemoryDataTransportFrameworkImpl(SessionHandler serviceHandler) {
		this.serviceHandler = serviceHandler;
	}

	public DataTransportSession createSession(SessionHandler sessionHandler, String appData, AuthenticationInfo authenticationInfo) throws DataTransportException {
		try {
			DataTransportSessionImpl session = new DataTransportSessionImpl(null, true, sessionHandler, executor, ConcurrentHashMap.newKeySet());
			DataTransportSessionImpl service = new DataTransportSessionImpl(null, false, serviceHandler, executor, ConcurrentHashMap.newKeySet());
			session.peer = service;
			service.peer = session;
			// The service side has no authenticator, so its hello passes unchecked and this preset
			// AuthenticationInfo is what getAuthenticationInfo reports.
			service.authenticationInfo = authenticationInfo;
			// Returns once the service handler has accepted the default channel.
			session.start(0, null, "appData", appData);
			return session;
		} catch (IOException e) {
			throw new DataTransportException(e, IO_ERROR, e);
		}
	}
}
