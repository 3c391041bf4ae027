// Stand-in for the icon ad server, which can't be had here: it serves a short fixed list of ads,
// their icons from stubs/adserver/images/, and prints each click it is told of.
// Run from the project root: java stubs/adserver/AdServer.java PORT (0 takes a free port).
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
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class AdServer {
	private static final String[][] ADS = {
		{ "1", "Red Circle", "http://apps.example/red-circle", "icon1.png" },
		{ "2", "Green Square", "http://apps.example/green-square", "icon2.png" },
		{ "3", "Blue Triangle", "http://apps.example/blue-triangle", "icon3.png" },
	};
	private static final Path IMAGES = Paths.get("stubs", "adserver", "images");

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", AdServer::handle);
		server.start();
		System.out.println("AdServer listening on http://127.0.0.1:"
				+ server.getAddress().getPort() + "/");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/selectApplication.php")) {
			int limit = Integer.parseInt(form(exchange).getOrDefault("limit", "0"));
			StringBuilder ads = new StringBuilder();
			for (int i = 0; i < Math.min(limit, ADS.length); i++) {
				ads.append(i == 0 ? "" : ",").append(String.format(
						"{\"id\":%s,\"name\":\"%s\",\"url\":\"%s\",\"image\":\"%s\"}",
						(Object[]) ADS[i]));
			}
			answer(exchange, 200, limit < 1 ? "{\"result\":0}"
					: "{\"result\":1,\"icon_ad\":[" + ads + "]}");
		} else if (path.equals("/insertClickLog.php")) {
			Map<String, String> form = form(exchange);
			System.out.println("click from_id=" + form.get("from_id") + " clicked_id="
					+ form.get("clicked_id"));
			answer(exchange, 200, "{\"result\":1}");
		} else if (path.startsWith("/images/")
				&& Files.isRegularFile(IMAGES.resolve(path.substring(8)))) {
			answer(exchange, 200, "image/png", Files.readAllBytes(IMAGES.resolve(path.substring(8))));
		} else {
			answer(exchange, 404, "not found");
		}
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				form.put(URLDecoder.decode(keyValue[0], "UTF-8"),
						URLDecoder.decode(keyValue[1], "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		answer(exchange, status, "application/json; charset=UTF-8",
				body.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] bytes)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
