/*
 * Stand-in for the game's online score server, which can't be had: a small HTTP server on
 * loopback. It keeps every score submission (its query parameters, decoded) and serves the best
 * 10 of them, highest first, one "score name" line each. The MIDlet reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the host name in the game stays as written.
 */
package scoreserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer {

	public static final String SUBMIT_PATH = "/backend/scoresubmission.asp";

	public static final String LIST_PATH = "/backend/topscores.asp";

	private final HttpServer server;

	private final List<Map<String, String>> submissions = new ArrayList<Map<String, String>>();

	/** @param port the loopback port, or 0 for a free one. */
	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(SUBMIT_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> submission = new HashMap<String, String>();
				String query = exchange.getRequestURI().getRawQuery();
				if (query != null) {
					for (String pair : query.split("&")) {
						int eq = pair.indexOf('=');
						if (eq > 0) {
							submission.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
						}
					}
				}
				synchronized (submissions) {
					submissions.add(submission);
				}
				reply(exchange, "OK\n");
			}
		});
		server.createContext(LIST_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				StringBuilder list = new StringBuilder();
				for (Map<String, String> entry : topTen()) {
					list.append(score(entry)).append(' ').append(entry.get("name")).append('\n');
				}
				reply(exchange, list.toString());
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** @return every submission so far, in the order received. */
	public List<Map<String, String>> submissions() {
		synchronized (submissions) {
			return new ArrayList<Map<String, String>>(submissions);
		}
	}

	/** @return the 10 submissions with the highest scores, highest first. */
	public List<Map<String, String>> topTen() {
		List<Map<String, String>> sorted = submissions();
		Collections.sort(sorted, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Integer.compare(score(b), score(a));
			}
		});
		return sorted.subList(0, Math.min(10, sorted.size()));
	}

	private static int score(Map<String, String> entry) {
		try {
			return Integer.parseInt(entry.get("score"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Starts the server on the port given, 8099 by default, until the process is stopped. */
	public static void main(String[] args) throws IOException {
		ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		server.start();
		System.out.println("Score server on 127.0.0.1:" + server.port());
	}
}
