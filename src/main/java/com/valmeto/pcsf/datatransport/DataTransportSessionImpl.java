/*
 * Runs one end of a session, either over a socket read frame by frame on a pool thread, or linked
 * to an in-memory peer whose receive method it calls directly. Each frame holds a type byte, a
 * channel id, a request id and a payload whose length is -1 for none. Starts, channel closes and
 * requests become pending Request objects keyed by id; the peer's REPLY frames fill them and its
 * END, REFUSE or DENY frame closes them. The client calls start to send a hello on the default
 * channel, which the other side checks and accepts in startedByPeer.
 */
package com.valmeto.pcsf.datatransport;

import static com.valmeto.pcsf.datatransport.DataTransportMessageEnum.*;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.valmeto.pcsf.authenticationframework.*;
import com.valmeto.pcsf.datatransport.compression.*;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import java.util.zip.*;

/**
 * The session of both frameworks: its frames (type, channel id, request id, payload) go over a
 * socket, which it reads as a Runnable, or straight to an in-memory peer.
 */
class DataTransportSessionImpl implements DataTransportSession, Runnable {

	/**
	 * Frame types; any type above CLOSE ends the reading loop as a broken stream. END, REFUSE,
	 * DENY and CLOSE are final and take the request out of pending.
	 */
	private static final int START = 0, CLOSE_CHANNEL = 1, REQUEST = 2, REPLY = 3, END = 4, REFUSE = 5, DENY = 6, CLOSE = 7;

	private final Socket socket;
	private final boolean client;
	private final Set<DataTransportSessionImpl> sessions;
	private DataInputStream in;
	private DataOutputStream out;
	DataTransportSessionImpl peer;
	UserAuthenticator authenticator;
	AuthenticationInfo authenticationInfo;
	private String credential;
	private volatile SessionHandler handler;
	private volatile Executor executor;
	private volatile Object appData;
	private volatile boolean started;
	/**
	 * Holds the reason once the session has ended; null means open, and only the first end sets
	 * it.
	 */
	private final AtomicReference<String> ended = new AtomicReference<>();
	private final AtomicInteger ids;
	private final Map<Integer, Request> pending = new ConcurrentHashMap<>();
	private final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
	private final Channel defaultChannel = new Channel(0, null);

	DataTransportSessionImpl(Socket socket, boolean client, SessionHandler handler, Executor executor, Set<DataTransportSessionImpl> sessions) throws IOException {
		this.socket = socket;
		this.client = client;
		this.handler = handler;
		this.executor = executor;
		this.sessions = sessions;
		// For example, the client hands out 1, 3, 5 and the listener 2, 4, 6. The ids each side
		// picks for its channels and requests cannot clash with the other side's, and 0 stays the
		// default channel.
		ids = new AtomicInteger(client ? -1 : 0); // odd from the client, even from the listener
		channels.put(0, defaultChannel);
		if (socket != null) {
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}
		sessions.add(this);
	}

	/** Client side: sends hello with the pairs that are not null, and waits until it is accepted. */
	void start(long timeoutMillis, CompressionConfiguration compression, String... pairs) throws DataTransportException, IOException {
		Properties hello = compression == null ? new Properties() : compression.getCompressionConfigAsProperties();
		for (int i = 0; i < pairs.length; i += 2)
			if (pairs[i + 1] != null) hello.setProperty(pairs[i], pairs[i + 1]);
		appData = defaultChannel.appData = hello.getProperty("appData");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The hello goes out before compress below, so it travels uncompressed and the listener
		// can read it.
		hello.store(bytes, null);
		Request accepted = call(START, defaultChannel, bytes.toByteArray(), timeoutMillis);
		compress(hello);
		// The reader starts only after the streams are wrapped, so it never reads compressed
		// replies through the plain stream; in-memory sessions have no reader.
		if (socket != null) executor.execute(this);
		try {
			accepted.hasNext();
		} catch (DataTransportException e) {
			// A refusal or timeout ends the session locally without sending CLOSE.
			end(e.getMessage(), false);
			throw e;
		}
		started = true;
		// Handler callbacks run on the executor, and start returns only once they have finished.
		callback(() -> {
			handler.onStartSession(this);
			handler.onChannelStarted(defaultChannel);
		});
	}

	private void callback(Runnable callbacks) { CompletableFuture.runAsync(callbacks, executor).join(); }

	/**
	 * With no authenticator every hello passes. With a type, the token check must return an
	 * AuthenticationInfo, which is kept; otherwise a user name is required and is checked with the
	 * credential.
	 */
	private boolean authenticated(String type, String user, String domain) {
		if (authenticator == null) return true;
		if (type != null) return (authenticationInfo = authenticator.authenticate(type, credential)) != null;
		return user != null && authenticator.authenticate(user, credential, domain);
	}

	private void compress(Properties hello) {
		if (!hello.containsKey(CompressionProtocol.class.getSimpleName())) return;
		CompressionConfiguration config = CompressionConfiguration.createCompressionConfigFromProperties(hello);
		if (config.getCompressionProtocol() != CompressionProtocol.ZLIB) return;
		int size = config.getCompressionBufferSize().value();
		in = new DataInputStream(new InflaterInputStream(in, new Inflater(), size));
		// The true flag makes flush push out everything compressed so far, so each frame reaches
		// the peer when send flushes it.
		out = new DataOutputStream(new DeflaterOutputStream(out, new Deflater(), size, true));
	}

	public void run() {
		try {
			while (true) {
				int type = in.readUnsignedByte();
				if (type > CLOSE) throw new IOException("not a frame");
				int channel = in.readInt(), id = in.readInt(), length = in.readInt();
				byte[] data = length < 0 ? null : new byte[length];
				if (data != null) in.readFully(data);
				receive(type, channel, id, data);
			}
		} catch (Exception e) {
			// Any failure, including end of stream or the socket closed by end, ends the session
			// without telling the peer; a second end has no effect.
			end("connection lost", false);
		}
	}

	private void receive(int type, int channel, int id, byte[] data) throws IOException {
		Channel ch = channels.get(channel);
		Request request = type >= END ? pending.remove(id) : pending.get(id);
		switch (type) {
		case START:
			Properties hello = channel == 0 ? new Properties() : null;
			if (hello != null) {
				hello.load(new ByteArrayInputStream(data));
				// This must happen here on the reader thread, before the next frame is read,
				// because the client compresses everything after its hello.
				compress(hello);
			}
			// startedByPeer runs on the executor so that handler code waiting on replies does not
			// block this reader.
			executor.execute(() -> startedByPeer(channel == 0 ? defaultChannel : new Channel(channel, text(data)), id, hello));
			break;
		case CLOSE_CHANNEL:
			executor.execute(() -> {
				if (channels.remove(channel) != null) {
					ch.closed = true;
					handler.onCloseChannel(ch);
				}
				answer(END, channel, id, null);
			});
			break;
		case REQUEST:
			DataTransportRequestHandler requestHandler = ch == null ? null : ch.requestHandler;
			// With no channel or no handler the request is ended at once, so the sender sees an
			// empty reply buffer instead of waiting.
			if (requestHandler == null) answer(END, channel, id, null);
			else executor.execute(() -> requestHandler.onReceiveRequest(new Request(ch, id, new DataTransportMessageImpl(data), 0)));
			break;
		case REPLY:
			if (request != null) request.add(new DataTransportMessageImpl(data));
			break;
		case CLOSE:
			end(text(data), false);
			break;
		default:
			// END closes normally: remaining replies are still handed out and hasNext then returns
			// false. DENY and REFUSE carry the peer's text as the failure.
			if (request != null) request.close(type == END ? null : type == DENY ? new DataTransportAuthenticationException(REFUSED, text(data))
					: new DataTransportException(REFUSED, text(data)));
		}
	}

	/** Answers the peer's start of a channel; on the default channel, hello starts the session. */
	private void startedByPeer(Channel channel, int id, Properties hello) {
		try {
			if (hello != null) {
				String type = hello.getProperty("type"), user = hello.getProperty("user");
				credential = hello.getProperty("credential");
				appData = channel.appData = hello.getProperty("appData");
				if (!authenticated(type, user, hello.getProperty("domain")))
					throw new DataTransportAuthenticationException(AUTHENTICATION_FAILED, type != null ? type : user);
				started = true;
				handler.onStartSession(this);
			}
			// Called for every channel the peer starts, the default channel included, so the
			// handler can set the request handler before the channel is accepted.
			handler.onStartChannel(channel, (String) channel.appData);
			// Registered before END goes out, since the peer may send a request on the channel as
			// soon as it sees END.
			channels.put(channel.id, channel);
			send(END, channel.id, id, null);
		} catch (DataTransportException e) {
			// A failed authentication is answered with DENY and any other refusal, such as one
			// thrown by onStartChannel, with REFUSE. The answer goes before end, which would make
			// send refuse it.
			answer(e instanceof DataTransportAuthenticationException ? DENY : REFUSE, channel.id, id, e.getMessage());
			if (hello != null) end(e.getMessage(), false);
		}
	}

	private Request call(int type, Channel channel, byte[] data, long timeoutMillis) throws DataTransportException {
		// Registered in pending before sending, because an in-memory peer may answer inside send
		// itself.
		Request request = new Request(channel, ids.addAndGet(2), null, timeoutMillis);
		pending.put(request.id, request);
		send(type, channel.id, request.id, data);
		return request;
	}

	private void send(int type, int channel, int id, byte[] data) throws DataTransportException {
		if (ended.get() != null) throw new SessionClosedException(SESSION_CLOSED, ended.get());
		try {
			if (peer != null) peer.receive(type, channel, id, data);
			else synchronized (this) {
				out.writeByte(type);
				out.writeInt(channel);
				out.writeInt(id);
				out.writeInt(data == null ? -1 : data.length);
				if (data != null) out.write(data);
				out.flush();
			}
		} catch (IOException e) {
			end("connection lost", false);
			throw new SessionClosedException(e, SESSION_CLOSED, ended.get());
		}
	}

	/** Sends, ignoring a failure: that has ended the session. */
	private void answer(int type, int channel, int id, String text) {
		try {
			send(type, channel, id, bytes(text));
		} catch (DataTransportException e) {
		}
	}

	private static String text(byte[] data) { return data == null ? null : new String(data, UTF_8); }
	private static byte[] bytes(String text) { return text == null ? null : text.getBytes(UTF_8); }

	private void end(String why, boolean tellPeer) {
		// CLOSE is sent before ended is set, since send refuses to write once it is.
		if (tellPeer) answer(CLOSE, 0, 0, why);
		if (!ended.compareAndSet(null, String.valueOf(why))) return;
		sessions.remove(this);
		SessionClosedException closed = new SessionClosedException(SESSION_CLOSED, why);
		for (Request request : pending.values()) request.close(closed);
		try {
			if (socket != null) socket.close();
			// onCloseSession is called only for a session whose start completed. A pool already
			// shut down rejects the task, and that rejection is ignored.
			if (started) executor.execute(() -> handler.onCloseSession(this));
		} catch (IOException | RejectedExecutionException e) {
		}
	}

	public void close() throws DataTransportException { end("closed", true); }
	public void terminate(String reason) { end(reason, true); }
	public boolean isOpen() { return ended.get() == null; }

	public DataTransportChannel startChannel(String appData) throws DataTransportException {
		Channel channel = new Channel(ids.addAndGet(2), appData);
		// Waits with no limit for the peer's END. A refusal is thrown from hasNext, and the
		// channel is then never registered.
		call(START, channel, bytes(appData), 0).hasNext();
		channels.put(channel.id, channel);
		callback(() -> handler.onChannelStarted(channel));
		return channel;
	}

	public DataTransportChannel getDefaultChannel() { return defaultChannel; }
	public void setSessionHandler(SessionHandler sessionHandler) { handler = sessionHandler; }
	public void setExecutor(Executor executor) { this.executor = executor; }
	public Executor getExecutor() { return executor; }
	public void setAppData(Object appData) { this.appData = appData; }
	public Object getAppData() { return appData; }
	public AuthenticationInfo getAuthenticationInfo() { return authenticationInfo; }
	public String getCredential() { return credential; }

	public ClientConnectionInfo getClientConnectionInfo() {
		if (socket == null) return null;
		// The client reports its own end and the listener its remote end, so both sides describe
		// the client's address and port.
		InetAddress address = client ? socket.getLocalAddress() : socket.getInetAddress();
		int port = client ? socket.getLocalPort() : socket.getPort();
		return new ClientConnectionInfo() {
			public boolean isClientIPv4() { return address instanceof Inet4Address; }
			public String getClientHostname() { return address.getHostName(); }
			public String getClientIPAddress() { return address.getHostAddress(); }
			public int getClientPort() { return port; }
		};
	}

	private class Channel implements DataTransportChannel {
		final int id;
		volatile boolean closed;
		volatile DataTransportRequestHandler requestHandler;
		volatile Object appData;

		Channel(int id, Object appData) {
			this.id = id;
			this.appData = appData;
		}

		public void close() throws DataTransportException {
			closed = true;
			channels.remove(id);
			// Marked closed and unregistered first: no new request goes out, and incoming ones get
			// an empty answer while the peer is asked to close.
			call(CLOSE_CHANNEL, this, null, 0).hasNext();
			callback(() -> handler.onChannelClosed(this));
		}

		public ReplyBuffer sendRequest(DataTransportMessage request, long timeoutMillis) throws DataTransportException {
			if (closed) throw new SessionClosedException(CHANNEL_CLOSED);
			// The timeout becomes the default wait of hasNext and getNextReply without arguments;
			// 0 waits without limit.
			return call(REQUEST, this, DataTransportMessageImpl.toBytes(request), timeoutMillis);
		}

		public ReplyBuffer sendRequest(DataTransportMessage request) throws DataTransportException { return sendRequest(request, 0); }
		public void setRequestHandler(DataTransportRequestHandler requestHandler) { this.requestHandler = requestHandler; }
		public boolean isOpen() { return !closed && DataTransportSessionImpl.this.isOpen(); }
		public DataTransportSession getSession() { return DataTransportSessionImpl.this; }
		public boolean isDefaultChannel() { return id == 0; }
		public void setAppData(Object appData) { this.appData = appData; }
		public Object getAppData() { return appData; }
	}

	/** A request: to its sender the buffer of its replies, to its receiver what replies. */
	private class Request implements DataTransportRequest, ReplyBuffer {
		final Deque<DataTransportMessage> replies = new ArrayDeque<>();
		final Channel channel;
		final int id;
		final DataTransportMessage message;
		final long timeoutMillis;
		boolean closed;
		DataTransportException failure;

		Request(Channel channel, int id, DataTransportMessage message, long timeoutMillis) {
			this.channel = channel;
			this.id = id;
			this.message = message;
			this.timeoutMillis = timeoutMillis;
		}

		public void sendReply(DataTransportMessage reply) throws DataTransportException { send(REPLY, channel.id, id, DataTransportMessageImpl.toBytes(reply)); }

		public void sendReplyAndClose(DataTransportMessage reply) throws DataTransportException {
			sendReply(reply);
			close();
		}

		public void close() throws DataTransportException {
			if (!closed) send(END, channel.id, id, null);
			closed = true;
		}

		public DataTransportMessage getMessage() { return message; }
		public DataTransportChannel getChannel() { return channel; }
		public boolean isClosed() { return closed; }

		synchronized void add(DataTransportMessage reply) {
			replies.add(reply);
			notifyAll();
		}

		synchronized void close(DataTransportException failure) {
			closed = true;
			this.failure = failure;
			notifyAll();
		}

		public synchronized boolean hasNext(long timeoutMillis) throws DataTransportException {
			// For example, a 100 ms timeout with no reply throws TimeoutException after about 100
			// ms, while 0 passes 0 to wait, which waits until notified.
			long until = System.currentTimeMillis() + timeoutMillis;
			try {
				while (replies.isEmpty() && !closed) {
					long left = until - System.currentTimeMillis();
					if (timeoutMillis > 0 && left <= 0) throw new TimeoutException(TIMED_OUT, timeoutMillis);
					wait(timeoutMillis > 0 ? left : 0);
				}
			} catch (InterruptedException e) {
				throw new DataTransportException(e, INTERRUPTED);
			}
			// Replies that arrived before the failure are handed out first; the failure is thrown
			// only once the buffer is empty.
			if (replies.isEmpty() && failure != null) throw failure;
			return !replies.isEmpty();
		}

		public synchronized DataTransportMessage getNextReply(long timeoutMillis) throws DataTransportException { return hasNext(timeoutMillis) ? replies.poll() : null; }
		public DataTransportMessage getNextReply() throws DataTransportException { return getNextReply(timeoutMillis); }
		public boolean hasNext() throws DataTransportException { return hasNext(timeoutMillis); }
		public synchronized int size() { return replies.size(); }
	}
}
