/*
 * Runs a listener and a client in one process and sends each command-line word as a request over a
 * channel the client starts. The listener's channel handler answers with two replies, the word
 * upper-cased and then its length. The client prints every reply until the listener's closing
 * reply ends the request, then closes the session and the framework.
 */
import com.valmeto.pcsf.datatransport.*;

import java.io.ByteArrayOutputStream;
import java.net.URI;

/** Sends each word as a request to a listener, which answers with it upper-cased, then its length. */
public class Shout implements SessionHandler {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("usage: Shout word...");
			return;
		}
		DataTransportFramework framework = new DataTransportFrameworkImpl();
		// Port 0 lets the system pick a free port; the port actually bound is returned and used to
		// connect.
		int port = framework.registerSessionListener(0, new Shout());
		DataTransportSession session = framework.createSession(new URI("tcp://localhost:" + port), SessionFlags.of(SessionFlag.NONE), new Shout(), null);
		DataTransportChannel channel = session.startChannel(null);
		for (String word : args) {
			ReplyBuffer replies = channel.sendRequest(new DataTransportMessageImpl(word.getBytes()));
			while (replies.hasNext()) System.out.println(word + " -> " + text(replies.getNextReply()));
		}
		session.close();
		framework.close();
	}

	static String text(DataTransportMessage message) throws DataTransportException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		message.serialize(bytes);
		return bytes.toString();
	}

	public void onStartChannel(DataTransportChannel channel, String appData) {
		// Runs on the listener's side for each channel the client starts.
		channel.setRequestHandler(request -> {
			try {
				String word = text(request.getMessage());
				request.sendReply(new DataTransportMessageImpl(word.toUpperCase().getBytes()));
				request.sendReplyAndClose(new DataTransportMessageImpl(String.valueOf(word.length()).getBytes()));
			} catch (DataTransportException e) {
				e.printStackTrace();
			}
		});
	}

	public void onStartSession(DataTransportSession session) {}
	public void onCloseSession(DataTransportSession session) {}
	public void onCloseChannel(DataTransportChannel channel) {}
	public void onChannelStarted(DataTransportChannel channel) {}
	public void onChannelClosed(DataTransportChannel channel) {}
}
