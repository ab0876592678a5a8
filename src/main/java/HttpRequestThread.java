/*
 * Sends one text message to a game server by HTTP POST on its own thread. The constructor stores
 * the message with spaces turned into underscores, and run posts it. The result is reported
 * through shared screen state: midlet.gameScreen.sending is cleared and GameScreen.currentMenu
 * switches to the sent or error page.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpRequestThread extends Thread {

	private String request;
	private BPGameMIDlet midlet;
	public HttpConnection connection;
	public InputStream input;
	public OutputStream output;

	public HttpRequestThread(BPGameMIDlet midlet, String message) {
		request = message.replace(' ', '_');
		this.midlet = midlet;
	}

	/**
	 * Returns the modified UTF-8 bytes that writeUTF produces, without its two-byte length; "ab"
	 * is written as 0, 2, 'a', 'b' and the last two bytes are returned.
	 */
	private static byte[] encodeUtf(String input)  {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			dos.writeUTF(input);
			dos.flush();
			baos.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		byte[] packet = baos.toByteArray();

		// drop the two-byte length prefix written by writeUTF
		byte[] body = new byte[packet.length - 2];
		System.arraycopy(packet, 2, body, 0, packet.length - 2);

		return body;
	}

	/**
	 * Opens the connection, writes the body and requires status 200 before reading the response to
	 * end of stream. Any exception, including a non-200 status turned into an IOException, takes
	 * the error path. The finally block closes whatever was opened and ignores close failures.
	 */
	private String post() {

		connection = null;
		input = null;
		output = null;
		try {
			connection = (HttpConnection) Connector.open("http://game-server.example:8080/gamma/req?",
					Connector.READ_WRITE, true);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Language", "en-US");

			// The length is that of the encoded body, in bytes.
			byte[] data = encodeUtf(request);
			connection.setRequestProperty("Content-Length", Integer.toString(data.length));

			output = connection.openOutputStream();
			output.write(data);
			output.close();

			input = connection.openInputStream();
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException(connection.getResponseMessage());
			}
			DataInputStream dis = new DataInputStream(input);
			StringBuffer str = new StringBuffer();
			int ch = 0;
			// Each byte becomes one char, so the reply is read as single-byte text.
			while ((ch = dis.read()) != -1) {
				str.append((char) ch);
			}
			// Both paths clear sending and switch the menu, so the screen leaves its wait state
			// whether the post succeeds or fails.
			midlet.gameScreen.sending = false;
			GameScreen.currentMenu = GameScreen.sentPage;
			return "ok";

		} catch (Exception e) {
			midlet.gameScreen.sending = false;
			GameScreen.currentMenu = GameScreen.errorPage;
			return "error";

		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The status string from post is not kept; callers see the outcome only through the screen
	 * state.
	 */
	public final void run() {
		post();
	}
}
