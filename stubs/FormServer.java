/*
 * Stand-in for the prayer form's server, which can't be had here. It takes the form post that
 * ProxyForm sends, appends the response as one row of tab-separated decoded fields (entry.0 to
 * entry.9, the prayer being entry.2) to the given file, and answers with a page that says
 * "Thanks!". A post without the form's fields gets 400.
 *
 * Run: java stubs/FormServer.java [port] [rows file]   (defaults: 8642 target/prayers.tsv)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class FormServer {
	private final HttpServer server;
	private final Path rows;

	public FormServer(int port, Path rows) throws IOException {
		this.rows = rows;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		StringBuilder row = new StringBuilder();
		boolean complete = exchange.getRequestMethod().equals("POST") && fields.containsKey("submit");
		for (int entry = 0; entry <= 9; entry++) {
			String value = fields.get("entry." + entry + ".single");
			complete &= value != null;
			row.append(entry == 0 ? "" : "\t").append(value == null ? "" : value.replaceAll("[\t\r\n]", " "));
		}
		byte[] page;
		if (complete) {
			synchronized (this) {
				Files.writeString(rows, row + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			page = "<html><body><p>Thanks! Your prayer is recorded.</p></body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
		} else {
			page = "<html><body><p>Missing form fields.</p></body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(400, page.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(page);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		Path rows = Path.of(args.length > 1 ? args[1] : "target/prayers.tsv");
		Files.createDirectories(rows.toAbsolutePath().getParent());
		new FormServer(port, rows);
		System.out.println("Form stand-in on 127.0.0.1:" + port + ", recording to " + rows);
	}
}
