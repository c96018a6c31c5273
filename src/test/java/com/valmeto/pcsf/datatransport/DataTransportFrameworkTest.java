/*
 * Exercises the TCP and in-memory frameworks end to end on localhost through recorder handlers.
 * Every callback is logged to events as its side, method name and any second argument, and each
 * server-side session is queued in served when it starts. Setting refusal makes every
 * onStartChannel throw, which refuses the channel or the whole session. Each test builds listeners
 * on free ports of one framework, which is closed after it.
 */
package com.valmeto.pcsf.datatransport;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.valmeto.pcsf.authenticationframework.*;
import com.valmeto.pcsf.datatransport.compression.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.Timeout;

public class DataTransportFrameworkTest {

	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	private final BlockingQueue<DataTransportSession> served = new LinkedBlockingQueue<>();
	private final SessionHandler server = recorder("server"), client = recorder("client");
	private volatile String refusal;
	private final DataTransportFrameworkImpl framework = new DataTransportFrameworkImpl();
	private final SessionFlags plain = SessionFlags.of(SessionFlag.NONE);

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@After
	public void close() throws Exception {
		framework.close();
	}

	@Test
	public void listensConnectsAndStops() throws Exception {
		int port = framework.registerSessionListener(0, server);
		DataTransportSession session = connect(port, plain);
		// This order is fixed: the server's callbacks run before it sends END, and the client's
		// run only after receiving it.
		expect("server onStartSession", "server onStartChannel app", "client onStartSession", "client onChannelStarted");
		ClientConnectionInfo seen = served.take().getClientConnectionInfo();
		assertTrue(seen.isClientIPv4());
		assertEquals(session.getClientConnectionInfo().getClientPort(), seen.getClientPort());
		framework.unregisterSessionListener(port);
		// Unregistering stops new connections only; the session made earlier stays open until
		// framework.close terminates it.
		assertThrows(DataTransportException.class, () -> connect(port, plain));
		assertTrue(session.isOpen());
		framework.close();
		assertFalse(session.isOpen());
	}

	@Test
	public void channelsStartAndCloseFromEitherSideUnlessRefused() throws Exception {
		DataTransportSession session = connect();
		events.clear();
		List<Runnable> ran = new CopyOnWriteArrayList<>();
		// A direct executor runs the client's callbacks inline and records them; startChannel and
		// close each run one, hence the count of 2.
		session.setExecutor(task -> {
			ran.add(task);
			task.run();
		});
		session.startChannel("c").close();
		expect("server onStartChannel c", "client onChannelStarted", "server onCloseChannel", "client onChannelClosed");
		assertEquals(2, ran.size());
		served.take().startChannel("back");
		expect("client onStartChannel back", "server onChannelStarted");
		refusal = "no room";
		// Refusing the default channel refuses the whole session, so connect fails with the
		// handler's text.
		assertFails(DataTransportException.class, "no room", this::connect);
	}

	@Test
	public void requestsGetTheirRepliesUntilClosedOrTimedOut() throws Exception {
		DataTransportSession session = connect();
		ReplyBuffer replies = session.startChannel("c").sendRequest(message("abc"));
		// The recorder echoes twice on every non-default channel, and texts appends a space after
		// each reply.
		assertEquals("abc abc ", texts(replies));
		assertFalse(replies.hasNext());
		DataTransportChannel unanswered = session.getDefaultChannel();
		// The server's handler leaves requests on the default channel unanswered, so only a
		// timeout ends the wait; the second form sets the timeout on the request itself.
		assertThrows(TimeoutException.class, () -> unanswered.sendRequest(message("x")).getNextReply(100));
		assertThrows(TimeoutException.class, () -> unanswered.sendRequest(message("x"), 100).hasNext());
		// The client never gets onStartChannel for its default channel, so it has no handler there
		// and ends the server's request at once with no replies.
		assertEquals("", texts(served.take().getDefaultChannel().sendRequest(message("abc"))));
	}

	@Test
	public void endingReachesBothSides() throws Exception {
		DataTransportSession session = connect();
		events.clear();
		session.close();
		// Both sides close asynchronously, so the events are compared as a set.
		assertEquals(Set.of("client onCloseSession", "server onCloseSession"), Set.of(events.poll(5, SECONDS), events.poll(5, SECONDS)));
		DataTransportChannel channel = connect().getDefaultChannel();
		ReplyBuffer replies = channel.sendRequest(message("x"));
		// Discards the session from the first connect of this test.
		served.take();
		served.take().terminate("gone home");
		// The waiting request and every later send fail with the reason the server gave.
		assertFails(SessionClosedException.class, "gone home", replies::getNextReply);
		assertFails(SessionClosedException.class, "gone home", () -> channel.sendRequest(message("x")));
	}

	@Test
	public void secureListenersCheckEverySessionAndCarryRequests() throws Exception {
		AuthenticationInfo who = new AuthenticationInfo();
		UserAuthenticator authenticator = new UserAuthenticator() {
			public boolean authenticate(String user, String password, String securityDomain) {
				return password.equals(user + "@" + securityDomain);
			}

			public AuthenticationInfo authenticate(String authenticationType, String securityToken) {
				return securityToken.equals(SecurityTokens.getToken(authenticationType)) ? who : null;
			}
		};
		Properties stores = new Properties();
		for (String store : new String[] { "javax.net.ssl.keyStore", "javax.net.ssl.trustStore" }) {
			stores.setProperty(store, getClass().getResource("/localhost.p12").getPath());
			stores.setProperty(store + "Password", "secret");
		}
		SessionFlags secure = SessionFlags.of(SessionFlag.PASSWORD_AUTHENTICATED, SessionFlag.SECURE_CONNECTION_MODE);
		secure.setSecurityConfiguration(stores);
		secure.setCompressionConfiguration(new CompressionConfiguration(CompressionProtocol.ZLIB, CompressionBufferSize.FOUR_K));
		assertThrows(DTFAuthenticatorNotAvailableException.class, () -> framework.registerSessionListener(0, server, secure, null));
		URI uri = new URI("tcp://localhost:" + framework.registerSessionListener(0, server, secure, authenticator));
		DataTransportSession session = framework.createSession(uri, secure, client, "app", 5, SECONDS, "ann", "ann@lab", "lab");
		// The listener keeps the password sent in the hello as the session's credential.
		assertEquals("ann@lab", served.take().getCredential());
		String text = "compressible ".repeat(1000);
		// The text goes through TLS and zlib streams in both directions and comes back echoed
		// twice.
		assertEquals((text + " ").repeat(2), texts(session.startChannel("c").sendRequest(message(text))));
		// A wrong password is answered with DENY, which the client raises as an authentication
		// failure naming the user. That session never reaches onStartSession, so served gets no
		// entry.
		assertFails(DataTransportAuthenticationException.class, "ann", () -> framework.createSession(uri, secure, client, "app", 5, SECONDS, "ann", "x", "lab"));
		framework.createSession(uri, secure, client, "app", 5, SECONDS, "Kerberos");
		assertSame(who, served.take().getAuthenticationInfo());
		int plainPort = framework.registerSessionListener(0, server);
		// Secure flags against a plain listener cannot open a session.
		assertThrows(DataTransportException.class, () -> connect(plainPort, secure));
	}

	@Test
	public void inMemorySessionsCarryRequests() throws Exception {
		AuthenticationInfo who = new AuthenticationInfo();
		DataTransportSession session = new InMemoryDataTransportFrameworkImpl(server).createSession(client, "app", who);
		// No wait is needed: createSession returns only after the service handler's
		// onStartChannel, which precedes its END.
		assertTrue(events.contains("server onStartChannel app"));
		assertSame(who, served.take().getAuthenticationInfo());
		assertEquals("abc abc ", texts(session.startChannel("c").sendRequest(message("abc"))));
	}

	private DataTransportSession connect() throws Exception {
		return connect(framework.registerSessionListener(0, server), plain);
	}

	private DataTransportSession connect(int port, SessionFlags flags) throws Exception {
		return framework.createSession(new URI("tcp://localhost:" + port), flags, client, "app", 5, SECONDS);
	}

	private void expect(String... expected) throws InterruptedException {
		for (String event : expected) assertEquals(event, events.poll(5, SECONDS));
	}

	private static void assertFails(Class<? extends Exception> type, String text, ThrowingRunnable call) {
		assertTrue(assertThrows(type, call).getMessage().contains(text));
	}

	private static DataTransportMessage message(String text) {
		return new DataTransportMessageImpl(text.getBytes());
	}

	/** The texts of all replies, each followed by a space. */
	private static String texts(ReplyBuffer replies) throws DataTransportException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Loops until getNextReply returns null, which happens once END has arrived and all
		// replies have been taken.
		for (DataTransportMessage reply; (reply = replies.getNextReply()) != null; bytes.write(' ')) reply.serialize(bytes);
		return bytes.toString();
	}

	/** Records each callback; unless refused, channels but the default one echo requests twice. */
	private SessionHandler recorder(String side) {
		return (SessionHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SessionHandler.class }, (proxy, method, args) -> {
			String callback = method.getName();
			if (callback.equals("onStartChannel")) {
				if (refusal != null) throw new DataTransportException(() -> refusal);
				((DataTransportChannel) args[0]).setRequestHandler(request -> {
					try {
						// Requests on a default channel get no reply and no END, so they stay open
						// until a timeout or the session ends.
						if (request.getChannel().isDefaultChannel()) return;
						request.sendReply(request.getMessage());
						request.sendReplyAndClose(request.getMessage());
					} catch (DataTransportException e) {
						throw new IllegalStateException(e);
					}
				});
			}
			if (callback.equals("onStartSession") && side.equals("server")) served.add((DataTransportSession) args[0]);
			// For example, onStartChannel with appData app on the server side is logged as server
			// onStartChannel app.
			events.add(side + " " + callback + (args.length > 1 ? " " + args[1] : ""));
			return null;
		});
	}
}
