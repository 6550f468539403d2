// Stand-in for the game's web server: generator.php, update.php, playlist2.php, playlist3.php and the
// /m/ clips, served on 127.0.0.1:80 with com.sun.net.httpserver for any host name (stubs/hosts maps the
// app's hosts here). Playlists come from a song list file: one song a line, genre|band|title, and an
// optional fourth field naming the clip (default song<line>).
package gameserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
	/** Every request, as its path, "?" and its query or form body, in the order they came. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final Map<String, String[]> records = new ConcurrentHashMap<>();
	private final List<String[]> songs = new ArrayList<>();
	private HttpServer server;

	public GameServer(Path songList) throws IOException {
		for (String line : Files.readAllLines(songList, UTF_8)) {
			String[] f = line.split("\\|");
			if (f.length < 3) continue;
			songs.add(new String[] { f[0].trim(), f[1].trim(), f[2].trim(),
					f.length > 3 ? f[3].trim() : "song" + songs.size() });
		}
	}

	public GameServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		requests.add(path + "?" + (query != null ? query : body));
		Map<String, String> p = form(query);
		p.putAll(form(body));
		byte[] answer;
		int status = 200;
		switch (path) {
		case "/_android/generator.php":
			boolean ok = "ok".equals(p.get("sec")) && !p.getOrDefault("uid", "").isEmpty();
			answer = (ok ? "on" : "off").getBytes(UTF_8);
			break;
		case "/_android/update.php":
			records.put(p.get("uid"), new String[] { p.get("name"), p.get("point") });
			answer = ranking().getBytes(UTF_8);
			break;
		case "/_android/playlist2.php":
		case "/_android/playlist3.php":
			answer = playlist(p.get("genre"), ex.getRequestHeaders().getFirst("Host")).getBytes(UTF_8);
			break;
		default:
			if (path.startsWith("/m/") && path.endsWith(".mp3")) {
				answer = silentClip();
			} else {
				answer = "not found".getBytes(UTF_8);
				status = 404;
			}
		}
		ex.sendResponseHeaders(status, answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<>();
		if (s == null || s.isEmpty()) return map;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			map.put(URLDecoder.decode(pair.substring(0, eq), ISO_8859_1),
					URLDecoder.decode(pair.substring(eq + 1), ISO_8859_1));
		}
		return map;
	}

	/** Every record, highest points first, one line each: "1. name point". */
	private String ranking() {
		List<String[]> list = new ArrayList<>(records.values());
		list.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(i + 1).append(". ").append(list.get(i)[0]).append(' ').append(list.get(i)[1]).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Up to 5 songs of the genre (genre 1 takes every genre), each with four title options: the right one
	 * at place i % 4 and the titles that follow it in the list.
	 */
	private String playlist(String genre, String host) {
		StringBuilder sb = new StringBuilder("{\"data\":[");
		int n = 0;
		for (int s = 0; s < songs.size() && n < 5; s++) {
			String[] song = songs.get(s);
			if (!"1".equals(genre) && !song[0].equals(genre)) continue;
			List<String> options = new ArrayList<>();
			for (int k = 1; k < songs.size() && options.size() < 3; k++) {
				String other = songs.get((s + k) % songs.size())[2];
				if (!other.equals(song[2]) && !options.contains(other)) options.add(other);
			}
			int right = n % (options.size() + 1);
			options.add(right, song[2]);
			if (n++ > 0) sb.append(',');
			sb.append("{\"url\":").append(json("http://" + host + "/m/" + song[3] + ".mp3"))
					.append(",\"title\":").append(json(song[2]))
					.append(",\"band\":").append(json(song[1]))
					.append(",\"jawaban\":\"").append(right).append("\",\"quest\":[");
			for (int o = 0; o < options.size(); o++) {
				sb.append(o > 0 ? "," : "").append("{\"val\":").append(json(options.get(o))).append('}');
			}
			sb.append("]}");
		}
		return sb.append("]}").toString();
	}

	private static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Silent MPEG-1 Layer III frames (128 kbps, 44.1 kHz, mono), 51,708 bytes in all. */
	private static byte[] silentClip() {
		byte[] clip = new byte[124 * 417];
		for (int f = 0; f < clip.length; f += 417) {
			clip[f] = (byte) 0xFF;
			clip[f + 1] = (byte) 0xFB;
			clip[f + 2] = (byte) 0x90;
			clip[f + 3] = (byte) 0xC0;
		}
		return clip;
	}
}
