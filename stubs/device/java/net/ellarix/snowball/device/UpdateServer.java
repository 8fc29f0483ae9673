// Stand-in for the game's update server: answers GET /version on the loopback address with the version code and link it was started with.
package net.ellarix.snowball.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The body is the version code on the first line and the link on the second (left out when the
 * link is null). Port and path are those of R.string.update_url.
 */
public class UpdateServer implements Closeable {
	public static final int PORT = 8642;
	public static final String PATH = "/version";

	private final HttpServer server;

	private UpdateServer(HttpServer server) {
		this.server = server;
	}

	public static UpdateServer start(int versionCode, String link) throws IOException {
		final byte[] body = (versionCode + "\n" + (link != null ? link + "\n" : "")).getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext(PATH, (HttpExchange exchange) -> {
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return new UpdateServer(server);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/**
	 * Arguments: versionCode link. Runs until the process is stopped.
	 */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.out.println("Update server on http://localhost:" + PORT + PATH);
	}
}
