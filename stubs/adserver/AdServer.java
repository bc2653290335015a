/*
 * Stand-in for the ad server and the statistics server that the library posts to (ads.example and
 * stats.example), on 127.0.0.1. The library reaches it through the JVM's proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 *   POST /adlib/init/excuteInitPackageList.ctv  answers the settings file DOMAIN.json of the data
 *                                               folder for the posted domain, or code N
 *   POST /adlib/Statistics                      prints the posted fields as one line and keeps them
 *   GET  anything else                          serves that file of the data folder
 * Run: java stubs/adserver/AdServer.java PORT DATA_FOLDER
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdServer {

	private final HttpServer server;
	private final Path dataFolder;
	private final List<Map<String, String>> statistics = Collections.synchronizedList(new ArrayList<>());

	public AdServer(int port, Path dataFolder) throws IOException {
		this.dataFolder = dataFolder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/adlib/init/excuteInitPackageList.ctv", this::init);
		server.createContext("/adlib/Statistics", this::statistics);
		server.createContext("/", this::file);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		AdServer adServer = new AdServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("ad server on 127.0.0.1:" + adServer.getPort() + ", data " + args[1]);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The fields of each statistics POST so far, oldest first. */
	public List<Map<String, String>> getStatistics() {
		return new ArrayList<>(statistics);
	}

	public void stop() {
		server.stop(0);
	}

	private void init(HttpExchange exchange) throws IOException {
		String domain = form(exchange).get("domain");
		Path settings = dataFolder.resolve(domain + ".json");
		if (Files.isRegularFile(settings)) {
			send(exchange, 200, Files.readAllBytes(settings));
		} else {
			String desc = "unknown domain: " + domain;
			send(exchange, 200, ("{\"code\":\"N\",\"desc\":\"" + desc.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
					.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void statistics(HttpExchange exchange) throws IOException {
		Map<String, String> fields = form(exchange);
		statistics.add(fields);
		System.out.println("statistics " + fields);
		send(exchange, 200, "{\"code\":\"Y\"}".getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange exchange) throws IOException {
		Path file = dataFolder.resolve(exchange.getRequestURI().getPath().substring(1));
		if (Files.isRegularFile(file)) {
			send(exchange, 200, Files.readAllBytes(file));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
