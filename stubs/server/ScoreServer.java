/*
 * Stand-in for the game's score server, which is not part of this project: it takes the high
 * scores that HttpRequestThread posts to .../gamma/req, keeps and prints each posted line, and
 * answers 200. Run: java stubs/server/ScoreServer.java PORT, and start the game with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT so that its fixed URL reaches this server.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

public final class ScoreServer {

	public final List<String> lines = new Vector<String>();

	private final HttpServer server;

	public ScoreServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/gamma/req", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				int b;
				while ((b = in.read()) != -1) {
					body.write(b);
				}
				String line = new String(body.toByteArray(), "UTF-8");
				lines.add(line);
				System.out.println(line);
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		new ScoreServer(Integer.parseInt(args[0]));
	}
}
