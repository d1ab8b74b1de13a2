// Stand-in for the school's portal server, which cannot be had here. It serves the operations the
// app's net.action packets send, from the plain files in a data folder (stubs/server/data), read on
// each request. Replies are JSON in one envelope {"code","msg","data"}; a code other than 200 is a
// refusal. The school is the first label of the Host header. It speaks HTTPS only, with a key of
// its own for *.portal-one.example, and is reached as the clients' https proxy: each CONNECT on
// PORT is tunnelled to it. Run: java stubs/server/school/SchoolServer.java PORT [DATA_DIR]
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SchoolServer {
	/** The server's key and certificate, made on first start; clients take it as their trust store. */
	public static final Path KEYSTORE = Paths.get(System.getProperty("java.io.tmpdir"), "school-server.p12");
	public static final String KEYSTORE_PASSWORD = "school";
	private final Path dir;
	/** Each request's path and decoded query, in the order they came. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	public HttpServer http;
	/** The port clients name as their https proxy. */
	public ServerSocket proxy;
	/** Issued tokens: access token -> {refresh token, school, type, account}. */
	private final Map<String, String[]> tokens = new ConcurrentHashMap<>();

	/** A refusal: its code and msg go into the envelope. */
	static class Refusal extends Exception {
		final int code;

		Refusal(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	SchoolServer(Path dir) {
		this.dir = dir;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println("school server: https proxy 127.0.0.1:" + args[0] + ", trust store " + KEYSTORE
				+ " (password " + KEYSTORE_PASSWORD + ")");
	}

	/** Port 0 takes a free port: proxy.getLocalPort() tells which. */
	public static SchoolServer start(int port, Path dir) throws Exception {
		SchoolServer school = new SchoolServer(dir);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		school.http = https;
		school.http.createContext("/", school::handle);
		school.http.setExecutor(Executors.newCachedThreadPool());
		school.http.start();
		school.proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					Socket client = school.proxy.accept();
					new Thread(() -> school.tunnel(client)).start();
				}
			} catch (IOException closed) {
			}
		}).start();
		return school;
	}

	static synchronized SSLContext tls() throws Exception {
		if (!Files.exists(KEYSTORE)) {
			new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-keystore", KEYSTORE.toString(), "-storepass", KEYSTORE_PASSWORD, "-alias", "school", "-keyalg", "EC",
					"-dname", "CN=portal-one.example", "-ext", "SAN=dns:*.portal-one.example", "-validity", "3650")
					.inheritIO().start().waitFor();
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(KEYSTORE)) {
			keys.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** Answers a CONNECT, whatever host it names, and joins the client to the HTTPS server. */
	void tunnel(Socket client) {
		try (Socket c = client; Socket server = new Socket("127.0.0.1", http.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			for (int matched = 0, b; matched < 4 && (b = in.read()) >= 0;) {
				matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			new Thread(() -> {
				try {
					in.transferTo(server.getOutputStream());
					server.shutdownOutput();
				} catch (IOException closed) {
				}
			}).start();
			server.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException closed) {
		}
	}

	void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		String raw = ex.getRequestURI().getRawQuery();
		Map<String, String> q = query(raw);
		requests.add(ex.getRequestURI().getPath() + (raw == null ? "" : "?" + URLDecoder.decode(raw, StandardCharsets.UTF_8)));
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/api/avatar.png")) {
				send(ex, 200, Files.readAllBytes(dir.resolve("avatar.png")));
				return;
			}
			reply(ex, 200, "", answer(path, host, q));
		} catch (Refusal r) {
			reply(ex, r.code, r.getMessage(), "null");
		} catch (Exception e) {
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	String answer(String path, String host, Map<String, String> q) throws Exception {
		StringBuilder sb = new StringBuilder("[");
		switch (path) {
		case "/api/style/check":
			return "{\"updatetime\":" + Files.getLastModifiedTime(dir.resolve("style.json")).toMillis() / 1000 + "}";
		case "/api/style":
			return read("style.json");
		case "/api/library/check":
			for (Path f : files("libraries")) {
				sb.append(sb.length() > 1 ? "," : "").append("{\"name\":").append(str(name(f)))
						.append(",\"md5\":").append(str(md5(Files.readAllBytes(f))))
						.append(",\"updatetime\":").append(Files.getLastModifiedTime(f).toMillis() / 1000).append('}');
			}
			return sb.append(']').toString();
		case "/api/library":
			for (String name : q.getOrDefault("names", "").split(",")) {
				sb.append(sb.length() > 1 ? "," : "").append("{\"name\":").append(str(name))
						.append(",\"content\":").append(read("libraries/" + safe(name) + ".json")).append('}');
			}
			return sb.append(']').toString();
		case "/api/configmenu/check":
			for (Path f : files("menus")) {
				sb.append(sb.length() > 1 ? "," : "").append("{\"type\":").append(str(name(f)))
						.append(",\"md5\":").append(str(md5(Files.readAllBytes(f))))
						.append(",\"url\":").append(str("https://" + host + "/api/configmenu?type=" + name(f))).append('}');
			}
			return sb.append(']').toString();
		case "/api/configmenu":
			return read("menus/" + safe(q.get("type")) + ".json");
		case "/api/configsearch/check":
			return "{\"search\":" + Arrays.hashCode(Files.readAllBytes(dir.resolve("search.json"))) + "}";
		case "/api/configsearch":
			return read("search.json");
		case "/api/login":
			return login(host, q);
		case "/api/login/auto":
			String[] issued = tokens.get(q.getOrDefault("access_token", ""));
			if (issued == null || !issued[0].equals(q.get("refresh_token")) || !issued[1].equals(school(host))) {
				throw new Refusal(401, "登录失效");
			}
			return result(host, q.get("access_token"), issued[0], account(issued[1], issued[2], issued[3]));
		default:
			throw new Refusal(404, "no such operation: " + path);
		}
	}

	/** Checks the school, account and password, and issues new tokens. */
	String login(String host, Map<String, String> q) throws Exception {
		String school = school(host);
		String[] row = account(school.equals(q.get("school")) ? school : "", q.get("type"), q.get("account"));
		if (!row[3].equals(q.get("password"))) {
			throw new Refusal(403, "账号或密码错误");
		}
		String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
		tokens.put(access, new String[] {refresh, school, row[1], row[2]});
		return result(host, access, refresh, row);
	}

	/** The row of accounts.tsv: school, type, account, password, registered, avatar time, name. */
	String[] account(String school, String type, String account) throws Exception {
		boolean knownSchool = false;
		for (String line : read("accounts.tsv").split("\n")) {
			String[] row = line.split("\t");
			if (row.length == 7 && row[0].equals(school)) {
				knownSchool = true;
				if (row[1].equals(type) && row[2].equals(account)) {
					return row;
				}
			}
		}
		throw knownSchool ? new Refusal(403, "账号或密码错误") : new Refusal(404, "学校不存在");
	}

	static String result(String host, String access, String refresh, String[] row) {
		return "{\"access_token\":" + str(access) + ",\"refresh_token\":" + str(refresh) + ",\"register\":" + row[4]
				+ ",\"usertop\":{\"name\":" + str(row[6]) + ",\"avatar_url\":" + str("https://" + host + "/api/avatar.png")
				+ ",\"avatar_time\":" + str(row[5]) + "}}";
	}

	String read(String file) throws IOException {
		return new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8);
	}

	Iterable<Path> files(String folder) throws IOException {
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve(folder), "*.json")) {
			List<Path> list = new ArrayList<>();
			ds.forEach(list::add);
			list.sort(null);
			return list;
		}
	}

	static String name(Path f) {
		return f.getFileName().toString().replace(".json", "");
	}

	static String safe(String name) throws Refusal {
		if (name == null || !name.matches("\\w+")) {
			throw new Refusal(404, "unknown name: " + name);
		}
		return name;
	}

	static String school(String host) {
		return host == null ? "" : host.split("[.:]")[0];
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static void reply(HttpExchange ex, int code, String msg, String data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, ("{\"code\":" + code + ",\"msg\":" + str(msg) + ",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
