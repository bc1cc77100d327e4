/*
 * Checks HttpClient against real loopback sockets. A request to a port where nothing listens gives
 * null from both get and getByteArray. A path the server does not serve also gives null from get.
 * get percent-encodes characters a URL cannot carry and keeps escapes that are already present.
 */
package cn.mellerex.ict.loveetong.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HttpClientTest {

	@Test
	public void nullWhenServerIsGone() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once leaves a free loopback port, so the
		// request below meets a refused connection.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		String url = "http://127.0.0.1:" + port + "/LecManager/brewMobile/getHelp";
		assertNull(HttpClient.getINSTANCE().get(url));
		assertNull(HttpClient.getINSTANCE().getByteArray(url));
	}

	@Test
	public void getEncodesWhatUrlsCannotCarry() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", ex -> {
			// Echoes the raw query back, so the assertion sees exactly the bytes HttpClient sent.
			byte[] body = ex.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// The space and the Chinese characters arrive as UTF-8 percent escapes, while the
			// existing %2B is not escaped a second time into %252B.
			assertEquals("name=%E5%BC%A0%20%E4%B8%89&id=1%2B2", HttpClient.getINSTANCE().get(base + "/echo?name=张 三&id=1%2B2"));
			assertNull(HttpClient.getINSTANCE().get(base + "/missing"));
		} finally {
			server.stop(0);
		}
	}
}
