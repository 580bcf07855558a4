/*
 * Serves the app's endpoints from one JDK HttpServer bound to the loopback address, reading the
 * catalogue and users once in the constructor and keeping all later changes in memory only. Every
 * path reaches the synchronized handle, so registered users, uploads and the picture list share
 * one lock. An upload is inserted at the front of the pictures list, so it comes first in zone 0.
 * Any exception while building a reply becomes a code "000001" JSON body with status 200, while an
 * unknown path or picture id gives a 404 with no body. Pages count from 1: with six per page, page
 * 2 covers items 6 to 11 of a zone.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which can't be had here: JDK only, on this machine. It decrypts
 * the app's AES request bodies with the app's key and answers
 * - /data: typeId "01" (home page: the recommended list "zone0" and the zones "zone1".."zone4")
 *   and typeId "02" (one zone, picType "1".."4"), a page at a time, code "000002" past the end;
 * - /login and /register, with the users of users.tsv and those registered since it started;
 * - /upload: a picture as Base64 text, kept as a recommended picture named 用户分享;
 * - /img/ID and /icon/ID: each picture as a solid-colour JPEG of the catalogue's colour.
 * Pictures come from catalogue.tsv (id, zone, name, time, likes, colour).
 * Run it alone with: java stubs/server/stubserver/StubServer.java [port]
 */
public class StubServer {
	static final String KEY = "tomotopaper@2016";
	static final int PAGE_SIZE = 6;
	private final HttpServer server;
	private final List<String[]> pictures = new ArrayList<>();
	private final Map<String, String[]> users = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("stub server on http://127.0.0.1:" + (args.length > 0 ? args[0] : "18080") + "/");
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port, "stubs/server");
	}

	private StubServer(int port, String dataDir) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataDir, "catalogue.tsv"))) {
			pictures.add(line.split("\t"));
		}
		for (String line : Files.readAllLines(Paths.get(dataDir, "users.tsv"))) {
			String[] user = line.split("\t");
			users.put(user[0], user);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** How many pictures the server holds now: the catalogue and the uploads. */
	public synchronized int pictureCount() {
		return pictures.size();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] reply;
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/img/") || path.startsWith("/icon/")) {
				reply = image(path.substring(path.indexOf('/', 1) + 1), path.startsWith("/img/"));
				type = "image/jpeg";
			} else if (path.equals("/upload")) {
				reply = upload(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			} else {
				String request = decrypt(new String(body, StandardCharsets.UTF_8));
				String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
				String json = path.equals("/data") ? data(request, host)
						: path.equals("/login") ? login(request)
						: path.equals("/register") ? register(request) : null;
				reply = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			reply = "{\"code\":\"000001\",\"codeInfo\":\"请求错误\"}".getBytes(StandardCharsets.UTF_8);
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
		}
		exchange.close();
	}

	static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}

	private String data(String request, String host) {
		int page = Integer.parseInt(field(request, "page"));
		StringBuilder json = new StringBuilder("{\"code\":\"000000\"");
		boolean any = false;
		for (int zone = 0; zone <= 4; zone++) {
			if ("01".equals(field(request, "typeId")) || ("02".equals(field(request, "typeId"))
					&& String.valueOf(zone).equals(field(request, "picType")))) {
				List<String> items = new ArrayList<>();
				for (String[] p : pictures) {
					if (p[1].equals(String.valueOf(zone))) {
						items.add("{\"picId\":" + q(p[0]) + ",\"picName\":" + q(p[2]) + ",\"picTime\":" + q(p[3])
								+ ",\"picZanNum\":" + p[4] + ",\"picUrl\":" + q(host + "img/" + p[0])
								+ ",\"iconUrl\":" + q(host + "icon/" + p[0]) + "}");
					}
				}
				List<String> onPage = items.subList(Math.min(items.size(), (page - 1) * PAGE_SIZE),
						Math.min(items.size(), page * PAGE_SIZE));
				any |= !onPage.isEmpty();
				json.append(",\"zone").append(zone).append("\":[").append(String.join(",", onPage)).append("]");
			}
		}
		return any ? json.append("}").toString() : "{\"code\":\"000002\",\"codeInfo\":\"没有更多\"}";
	}

	private String login(String request) {
		String[] user = users.get(field(request, "name"));
		if (user == null || !user[1].equals(field(request, "password"))) {
			return "{\"code\":\"000001\",\"codeInfo\":\"用户名或密码错误\"}";
		}
		return "{\"code\":\"000000\",\"nickName\":" + q(user[2]) + ",\"grade\":" + q(user[3]) + "}";
	}

	private String register(String request) {
		String name = field(request, "name");
		if (users.containsKey(name)) {
			return "{\"code\":\"000001\",\"codeInfo\":\"该用户名已被注册\"}";
		}
		users.put(name, new String[] { name, field(request, "password"), field(request, "nickName"), "普通用户" });
		return "{\"code\":\"000000\",\"codeInfo\":\"注册成功\"}";
	}

	private String upload(String text) throws IOException {
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(text.trim());
		} catch (IllegalArgumentException e) {
			return "000001";
		}
		if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
			return "000001";
		}
		String id = "u" + (uploads.size() + 1);
		uploads.put(id, bytes);
		pictures.add(0, new String[] { id, "0", "用户分享", java.time.LocalDate.now().toString(), "0", "" });
		return "000000";
	}

	private byte[] image(String id, boolean large) throws IOException {
		if (uploads.containsKey(id)) {
			return uploads.get(id);
		}
		for (String[] p : pictures) {
			if (p[0].equals(id)) {
				BufferedImage image = new BufferedImage(large ? 360 : 120, large ? 640 : 213, BufferedImage.TYPE_INT_RGB);
				int[] pixels = new int[image.getWidth() * image.getHeight()];
				java.util.Arrays.fill(pixels, Color.decode("#" + p[5]).getRGB());
				image.setRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "jpg", out);
				return out.toByteArray();
			}
		}
		return null;
	}

	/** A string value of the flat JSON object the app sends, or null. */
	static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
	}

	private static String q(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
