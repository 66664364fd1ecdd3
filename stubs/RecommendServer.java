/*
 * Stand-in for the app's real server, which can't be had here. It answers the requests the app
 * makes from the places in stubs/places.txt and the comments in stubs/comments.txt, and keeps
 * posted comments in memory until it stops.
 *
 * Start from the project's root: java stubs/RecommendServer.java [port]   (8080 by default)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class RecommendServer {

	static final int PAGE_SIZE = 6;

	/** type, ID, name, score, info */
	private final List<String[]> places;
	/** place ID, user, flag, text */
	private final List<String[]> comments;

	private RecommendServer(List<String[]> places, List<String[]> comments) {
		this.places = places;
		this.comments = comments;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("listening on http://localhost:" + server.getAddress().getPort());
	}

	/** Serves on this machine's loopback address; port 0 takes a free port. */
	public static HttpServer start(int port) throws IOException {
		RecommendServer data = new RecommendServer(read("stubs/places.txt"), read("stubs/comments.txt"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", data::handle);
		server.start();
		return server;
	}

	private static List<String[]> read(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Path.of(file), StandardCharsets.UTF_8)) {
			if (!line.isBlank()) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		if (path.startsWith("/images/") && path.endsWith(".png")) {
			String id = path.substring("/images/".length(), path.length() - ".png".length());
			if (place(id) == null) {
				reply(exchange, 404, "text/plain", "no such place");
			} else {
				reply(exchange, 200, "image/png", picture(id));
			}
		} else if (path.equals("/CommentRequestHandler")) {
			List<String> rows = new ArrayList<>();
			for (String[] c : comments) {
				if (c[0].equals(query.get("Id"))) {
					rows.add("{\"content\":" + json(c[3]) + ",\"flag\":" + json(c[2]) + ",\"user_id\":" + json(c[1]) + "}");
				}
			}
			reply(exchange, 200, "application/json", page(rows));
		} else if (path.equals("/CommentSubmitHandler")) {
			if (!exchange.getRequestMethod().equals("POST")) {
				reply(exchange, 405, "text/plain", "POST only");
				return;
			}
			Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String id = fields.get("Id");
			String comment = fields.getOrDefault("comment", "");
			boolean stored = place(id) != null && !comment.isEmpty();
			if (stored) {
				comments.add(new String[] {id, fields.getOrDefault("nickname", ""), "0", comment});
			}
			reply(exchange, 200, "text/plain", String.valueOf(stored));
		} else if (path.startsWith("/SearchScenicSpots/")) {
			String keyword = URLDecoder.decode(path.substring("/SearchScenicSpots/".length()), StandardCharsets.UTF_8);
			reply(exchange, 200, "application/json",
					places(exchange, query, p -> p[2].contains(keyword) || p[4].contains(keyword)));
		} else if (places.stream().anyMatch(p -> path.equals("/" + p[0]))) {
			reply(exchange, 200, "application/json", places(exchange, query, p -> path.equals("/" + p[0])));
		} else {
			reply(exchange, 404, "text/plain", "not found");
		}
	}

	/** The requested page of the places that match, with picture addresses on this server. */
	private String places(HttpExchange exchange, Map<String, String> query, Predicate<String[]> match) {
		int page;
		try {
			page = Integer.parseInt(query.getOrDefault("page", "1"));
		} catch (NumberFormatException e) {
			page = 1;
		}
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		List<String> rows = new ArrayList<>();
		int index = 0;
		for (String[] p : places) {
			if (match.test(p) && index++ / PAGE_SIZE == page - 1) {
				rows.add("{\"name\":" + json(p[2]) + ",\"ID\":" + json(p[1]) + ",\"url\":"
						+ json(host + "/images/" + p[1] + ".png") + ",\"score\":" + json(p[3])
						+ ",\"info\":" + json(p[4]) + "}");
			}
		}
		return page(rows);
	}

	private static String page(List<String> rows) {
		return rows.isEmpty() ? "[]" : "{\"page\":[" + String.join(",", rows) + "]}";
	}

	private String[] place(String id) {
		for (String[] p : places) {
			if (p[1].equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** A solid picture whose colour comes from the place's ID. */
	private static byte[] picture(String id) throws IOException {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor(id.hashCode() * 0.13f, 0.6f, 0.8f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return fields;
	}

	static String json(String text) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		reply(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
