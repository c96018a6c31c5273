/*
 * Opens client sessions over TCP, plain or TLS, and runs accept loops that turn each incoming
 * connection into a listener-side session. All sessions and loops run on one daemon pool. Every
 * live session sits in one shared set, which it leaves when it ends. createSession returns only
 * after the listener has accepted the hello; close stops every listener first, then terminates the
 * sessions still in the set.
 */
package com.valmeto.pcsf.datatransport;

import static com.valmeto.pcsf.datatransport.DataTransportMessageEnum.*;
import static com.valmeto.pcsf.datatransport.SessionFlag.*;

import com.valmeto.pcsf.authenticationframework.*;

import java.io.*;
import java.net.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;

import javax.net.ssl.*;

/** Sessions over TCP sockets, made TLS by SECURE_CONNECTION_MODE. */
public class DataTransportFrameworkImpl implements DataTransportFramework {

	private final ExecutorService executor = daemonPool();
	/**
	 * Keyed by the port actually bound, so a listener registered on port 0 is found under the port
	 * returned to the caller.
	 */
	private final Map<Integer, DataTransportSelector> listeners = new ConcurrentHashMap<>();
	private final Set<DataTransportSessionImpl> sessions = ConcurrentHashMap.newKeySet();

	/**
	 * Cached pool of daemon threads, which grows with the number of sessions and does not by
	 * itself keep the JVM alive.
	 */
	static ExecutorService daemonPool() {
		return Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			return thread;
		});
	}

	public DataTransportSession createSession(URI uri, SessionFlags sessionFlags, SessionHandler sessionHandler, String appData) throws DataTransportException {
		// The hello pairs are name then value. A timeout of 0 waits without limit, both for the
		// connect and for the acceptance.
		return open(uri, sessionFlags, sessionHandler, 0, "appData", appData);
	}

	public DataTransportSession createSession(URI uri, SessionFlags sessionFlags, SessionHandler sessionHandler, String appData, long timeout, TimeUnit unit) throws DataTransportException {
		return open(uri, sessionFlags, sessionHandler, unit.toMillis(timeout), "appData", appData);
	}

	public DataTransportSession createSession(URI uri, SessionFlags sessionFlags, SessionHandler sessionHandler, String appData, long timeout, TimeUnit unit, String user, String password, String authdomain) throws DataTransportException {
		return open(uri, sessionFlags, sessionHandler, unit.toMillis(timeout), "appData", appData, "user", user, "credential", password, "domain", authdomain);
	}

	public DataTransportSession createSession(URI uri, SessionFlags sessionFlags, SessionHandler sessionHandler, String appData, long timeout, TimeUnit unit, String authenticationType) throws DataTransportException {
		return open(uri, sessionFlags, sessionHandler, unit.toMillis(timeout), "appData", appData, "type", authenticationType,
				"credential", SecurityTokens.getToken(authenticationType));
	}

	private DataTransportSession open(URI uri, SessionFlags flags, SessionHandler handler, long timeoutMillis, String... hello) throws DataTransportException {
		try {
			Socket socket = flags.contains(SECURE_CONNECTION_MODE) ? context(flags.getSecurityConfiguration()).getSocketFactory().createSocket() : new Socket();
			// The timeout bounds the TCP connect here, where 0 means no limit; start reuses it for
			// the wait on acceptance.
			socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), (int) timeoutMillis);
			DataTransportSessionImpl session = new DataTransportSessionImpl(socket, true, handler, executor, sessions);
			session.start(timeoutMillis, flags.getCompressionConfiguration(), hello);
			return session;
		} catch (SocketTimeoutException e) {
			throw new TimeoutException(e, TIMED_OUT, timeoutMillis);
		} catch (IOException | GeneralSecurityException e) {
			throw new DataTransportException(e, CONNECT_FAILED, uri, e);
		}
	}

	/**
	 * Without a security configuration the platform's default TLS context is used. Otherwise the
	 * key and trust managers come from the store files the configuration names, with an empty
	 * password where none is given.
	 */
	private static SSLContext context(Properties config) throws IOException, GeneralSecurityException {
		if (config == null) return SSLContext.getDefault();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store(config, "javax.net.ssl.keyStore"), config.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store(config, "javax.net.ssl.trustStore"));
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return context;
	}

	private static KeyStore store(Properties config, String name) throws IOException, GeneralSecurityException {
		return KeyStore.getInstance(new File(config.getProperty(name)), config.getProperty(name + "Password", "").toCharArray());
	}

	public int registerSessionListener(int port, SessionHandler sessionHandler) throws DataTransportException {
		return registerSessionListener(port, sessionHandler, SessionFlags.of(NONE), null);
	}

	public int registerSessionListener(int port, SessionHandler sessionHandler, SessionFlags sessionFlags, UserAuthenticator ua) throws DataTransportException {
		boolean checked = sessionFlags.contains(PASSWORD_AUTHENTICATED);
		if (checked && ua == null) throw new DTFAuthenticatorNotAvailableException(AUTHENTICATOR_NOT_AVAILABLE);
		try {
			ServerSocket server = sessionFlags.contains(SECURE_CONNECTION_MODE)
					? context(sessionFlags.getSecurityConfiguration()).getServerSocketFactory().createServerSocket(port) : new ServerSocket(port);
			DataTransportSelector listener = new DataTransportSelector() {
				public void run() {
					try {
						while (true) {
							Socket socket = server.accept();
							// close makes accept fail, which ends the loop through the catch
							// below. A socket that slipped in as the server closed is dropped
							// instead of becoming a session.
							if (server.isClosed()) { // accepted while close() ran
								socket.close();
								return;
							}
							DataTransportSessionImpl session = new DataTransportSessionImpl(socket, false, sessionHandler, executor, sessions);
							// The authenticator is set only when PASSWORD_AUTHENTICATED is on, so
							// without the flag every hello is accepted.
							session.authenticator = checked ? ua : null;
							// The session's run method reads its frames on a pool thread, leaving
							// this thread free to accept the next connection.
							executor.execute(session);
						}
					} catch (IOException e) {
					}
				}

				public void close() throws DataTransportException {
					try {
						server.close();
					} catch (IOException e) {
						throw new DataTransportException(e, IO_ERROR, e);
					}
				}
			};
			listeners.put(server.getLocalPort(), listener);
			executor.execute(listener);
			return server.getLocalPort();
		} catch (IOException | GeneralSecurityException e) {
			throw new DataTransportException(e, IO_ERROR, e);
		}
	}

	public void unregisterSessionListener(int port) throws DataTransportException {
		// An unknown port is ignored; sessions already accepted on the port stay open.
		DataTransportSelector listener = listeners.remove(port);
		if (listener != null) listener.close();
	}

	public void close() throws DataTransportException {
		for (int port : listeners.keySet()) unregisterSessionListener(port);
		// Sessions are terminated before the pool is shut down so that their close callbacks can
		// still be queued. Each one removes itself from the set as it ends.
		for (DataTransportSessionImpl session : sessions) session.terminate("framework closed");
		executor.shutdown();
	}
}
