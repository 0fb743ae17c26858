// Stand-in for the recommendation server, which can't be had here. It loads a catalogue of
// tab-separated lines (type, package name, name, icon URL) and answers each POST of a form with
// type, start and count with that type's entries from start on, at most count of them, as a JSON
// array of objects holding packageName, name and icon.
// Run: java stubs/recommend/RecommendServer.java stubs/recommend/catalogue.tsv 8080
package recommend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendServer {

	/** Starts the server on the given port (0 picks a free one) of the loopback address. */
	public static HttpServer start(String catalogue, int port) throws IOException {
		final List<String> lines = Files.readAllLines(Paths.get(catalogue), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/applist", exchange -> {
			Map<String, String> form = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			StringBuilder json = new StringBuilder("[");
			try {
				int skip = Integer.parseInt(form.get("start"));
				int left = Integer.parseInt(form.get("count"));
				for (String line : lines) {
					String[] f = line.split("\t");
					if (f.length < 4 || !f[0].equals(form.get("type")) || left <= 0 || skip-- > 0) {
						continue;
					}
					left--;
					json.append(json.length() > 1 ? "," : "").append("{\"packageName\":").append(quote(f[1]))
							.append(",\"name\":").append(quote(f[2])).append(",\"icon\":").append(quote(f[3])).append('}');
				}
			} catch (RuntimeException e) {
				exchange.sendResponseHeaders(400, -1);
				exchange.close();
				return;
			}
			byte[] out = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		return server;
	}

	static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args[0], Integer.parseInt(args[1]));
		System.out.println("Recommendation stand-in on http://localhost:" + server.getAddress().getPort() + "/applist");
	}
}
