// The backend replacement (stubs/server): a small working stand-in for the app's server, which
// can't be had. It routes by path whatever the host, keeps its state in memory, seeded from
// stubs/server/seed.json, and answers each call with JSON computed from that state and the request.
// Settings (system properties): backend.port (80), backend.sslPort (443, 0 = off), backend.dir
// (stubs/server), backend.keystore (target/stubs/keystore.jks, password changeit) and backend.log
// (a file for its log instead of the standard output).
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

	interface Route {
		Object handle(Req r) throws Exception;
	}

	/** Thrown by Req.me() when the call needs a signed-in user and has none. */
	static class NeedLogin extends RuntimeException {
	}

	/** An answer with its own status and type; plain Maps and Lists are sent as JSON. */
	static class Resp {
		final int status;
		final String type;
		final byte[] body;

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Resp html(int status, String html) {
			return new Resp(status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	static class Session {
		final String id = UUID.randomUUID().toString().replace("-", "");
		String userId;
		String captcha;
	}

	static final String COOKIE = "JSESSIONID";
	static final Map<String, Route> routes = new HashMap<String, Route>();
	static final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Uploaded files by the name they are served under. */
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	static Map<String, Object> db;
	static byte[] placeholder;
	static File dir;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		if (System.getProperty("backend.log") != null) {
			System.setOut(new PrintStream(new FileOutputStream(System.getProperty("backend.log")), true, "UTF-8"));
			System.setErr(System.out);
		}
		dir = new File(System.getProperty("backend.dir", "stubs/server"));
		// Every change the routes make lives only in this map and the static maps beside it, and
		// nothing is written back to disk, so a restart returns to what seed.json holds.
		db = map(Json.parse(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
				StandardCharsets.UTF_8)));
		resolveTimes(db);
		placeholder = Files.readAllBytes(new File(dir, "placeholder.png").toPath());
		Accounts.register();
		Courses.register();
		Media.register();
		Papers.register();

		int port = Integer.getInteger("backend.port", 80);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
		http.createContext("/", Backend::serve);
		http.setExecutor(Executors.newFixedThreadPool(8));
		http.start();
		System.out.println("backend: http on 127.0.0.1:" + port);

		int sslPort = Integer.getInteger("backend.sslPort", 443);
		File ks = new File(System.getProperty("backend.keystore", "target/stubs/keystore.jks"));
		if (sslPort > 0 && ks.exists()) {
			char[] pass = "changeit".toCharArray();
			KeyStore store = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream(ks);
			store.load(in, pass);
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", sslPort), 64);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", Backend::serve);
			https.setExecutor(Executors.newFixedThreadPool(4));
			https.start();
			System.out.println("backend: https on 127.0.0.1:" + sslPort);
		} else {
			System.out.println("backend: no https (" + ks + " missing or backend.sslPort=0)");
		}
	}

	static void on(String path, Route r) {
		routes.put(path, r);
	}

	private static void serve(HttpExchange ex) throws IOException {
		int status = 200;
		try {
			Req r = new Req(ex);
			Object out;
			synchronized (Backend.class) {
				Route route = routes.get(r.path);
				try {
					out = route != null ? route.handle(r) : fallback(r);
				} catch (NeedLogin e) {
					// No session cookie at all: the app copies its cookies and asks again (HttpHandler's 404
					// path). A cookie that names no signed-in session means the session is lost.
					out = r.cookies.containsKey(COOKIE) ? new Resp(302, "text/plain", new byte[0])
							: new Resp(404, "text/plain", "no session".getBytes());
					if (r.cookies.containsKey(COOKIE)) { // the CAS sign-in page of the host the request named
						String host = ex.getRequestHeaders().getFirst("Host");
						ex.getResponseHeaders().add("Location", "http://" + host + "/sso/login?service=http%3A%2F%2F" + host
								+ "%2Fj_spring_cas_security_check");
					}
				}
				if (r.setSession != null) {
					ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.setSession.id + "; Domain=.example; Path=/");
				}
			}
			Resp resp = out instanceof Resp ? (Resp) out
					: out instanceof byte[] ? new Resp(200, "image/png", (byte[]) out)
					: new Resp(200, "application/json;charset=UTF-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
			status = resp.status;
			ex.getResponseHeaders().add("Content-Type", resp.type);
			ex.sendResponseHeaders(status, resp.body.length == 0 ? -1 : resp.body.length);
			OutputStream os = ex.getResponseBody();
			os.write(resp.body);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
				+ ex.getRequestURI() + " -> " + status);
	}

	/** Uploaded files, pages and the placeholder picture for every image and video path. */
	private static Object fallback(Req r) {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		if (files.containsKey(name)) {
			return files.get(name);
		}
		Map<String, Object> pages = map(db.get("pages"));
		if (pages.containsKey(r.path)) {
			return Resp.html(200, (String) pages.get(r.path));
		}
		Map<String, Object> signedInPages = map(db.get("signedInPages"));
		if (signedInPages.containsKey(r.path)) {
			r.me(); // these pages only to a signed-in session
			return Resp.html(200, (String) signedInPages.get(r.path));
		}
		if (!name.endsWith(".html") && r.path.matches("(?i)/(occover|lccover|vccover|logo|mppic|advert|mt|cvc|ct|vlmedia|live|images|app/images|qzone)/.*")
				|| name.matches("(?i).*\\.(png|jpe?g|gif|m3u8|mp4|3gp|flv|ts)")) {
			return placeholder;
		}
		return new Resp(404, "text/plain", ("no route " + r.path).getBytes());
	}

	// ---- the state -------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> table(String name) {
		Object t = db.get(name);
		if (t == null) {
			t = new ArrayList<Object>();
			db.put(name, t);
		}
		return (List<Map<String, Object>>) t;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	static Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (value != null && value.toString().equals(str(row.get(key)))) {
				return row;
			}
		}
		return null;
	}

	static List<Map<String, Object>> where(String table, Object... keyValues) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			boolean ok = true;
			for (int k = 0; k < keyValues.length; k += 2) {
				ok &= String.valueOf(keyValues[k + 1]).equals(str(row.get((String) keyValues[k])));
			}
			if (ok) {
				out.add(row);
			}
		}
		return out;
	}

	static int count(String table, Object... keyValues) {
		return where(table, keyValues).size();
	}

	/** Adds a row with the next free numeric id. */
	static Map<String, Object> insert(String table, Object... keyValues) {
		long max = 0;
		for (Map<String, Object> row : table(table)) {
			try {
				max = Math.max(max, Long.parseLong(str(row.get("id"))));
			} catch (NumberFormatException e) {
				// ids that are not numbers take no part
			}
		}
		Map<String, Object> row = kv("id", String.valueOf(max + 1));
		for (int k = 0; k < keyValues.length; k += 2) {
			row.put((String) keyValues[k], keyValues[k + 1]);
		}
		table(table).add(row);
		return row;
	}

	static String str(Object o) {
		return o == null ? null : o instanceof Double && (Double) o == Math.rint((Double) o)
				? String.valueOf(((Double) o).longValue()) : o.toString();
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s);
	}

	static Map<String, Object> kv(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < keyValues.length; k += 2) {
			m.put((String) keyValues[k], keyValues[k + 1]);
		}
		return m;
	}

	static Map<String, Object> result(String result, Object... more) {
		Map<String, Object> m = kv(more);
		m.put("result", result);
		return m;
	}

	/** A row as the app reads it: keys starting with "_" are the server's own; numbers go out as text. */
	static Map<String, Object> pub(Map<String, Object> row) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (!e.getKey().startsWith("_")) {
				Object v = e.getValue();
				m.put(e.getKey(), v instanceof Number || v instanceof Boolean ? str(v) : v);
			}
		}
		return m;
	}

	static List<Object> pubAll(List<Map<String, Object>> rows) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			out.add(pub(row));
		}
		return out;
	}

	/** One page of rows, as {currentPageNum, pageTotal, total, data}. */
	static Map<String, Object> page(Req r, List<?> rows) {
		int size = Math.max(1, r.intParam("recordsPerPage", 10));
		int total = rows.size();
		int pages = Math.max(1, (total + size - 1) / size);
		int num = Math.max(1, r.intParam("currentPageNum", 1));
		int from = Math.min(total, (num - 1) * size);
		List<Object> data = new ArrayList<Object>(rows.subList(from, Math.min(total, from + size)));
		return kv("currentPageNum", String.valueOf(num), "pageTotal", String.valueOf(pages), "total",
				String.valueOf(total), "data", data);
	}

	static boolean matches(String keyword, Object... texts) {
		if (empty(keyword)) {
			return true;
		}
		for (Object t : texts) {
			if (t != null && t.toString().toLowerCase().contains(keyword.trim().toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Seed values "now", "now+ms" and "now-ms" become times around the start of the server. */
	private static void resolveTimes(Object o) {
		Pattern p = Pattern.compile("now([+-]\\d+)?");
		if (o instanceof Map) {
			for (Map.Entry<String, Object> e : map(o).entrySet()) {
				Matcher m = e.getValue() instanceof String ? p.matcher((String) e.getValue()) : null;
				if (m != null && m.matches()) {
					long d = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
					e.setValue(String.valueOf(System.currentTimeMillis() + d));
				} else {
					resolveTimes(e.getValue());
				}
			}
		} else if (o instanceof List) {
			for (Object x : (List<?>) o) {
				resolveTimes(x);
			}
		}
	}

	// ---- one request -----------------------------------------------------------------------

	static class Req {
		final String method;
		final String path;
		final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		/** Uploaded file parts: field name to {filename, bytes}. */
		final Map<String, Object[]> parts = new LinkedHashMap<String, Object[]>();
		final Map<String, List<String>> cookies = new HashMap<String, List<String>>();
		Session setSession;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			parseForm(ex.getRequestURI().getRawQuery());
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/")) {
				parseMultipart(buf.toByteArray(), type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (buf.size() > 0) {
				parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8));
			}
			List<String> headers = ex.getRequestHeaders().get("Cookie");
			for (String h : headers == null ? Collections.<String>emptyList() : headers) {
				for (String c : h.split("[;,]")) {
					int eq = c.indexOf('=');
					if (eq > 0) {
						add(cookies, c.substring(0, eq).trim(), c.substring(eq + 1).trim());
					}
				}
			}
		}

		private static void add(Map<String, List<String>> m, String k, String v) {
			List<String> l = m.get(k);
			if (l == null) {
				m.put(k, l = new ArrayList<String>());
			}
			l.add(v);
		}

		private void parseForm(String raw) throws IOException {
			if (raw == null) {
				return;
			}
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				add(params, URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + Pattern.quote(boundary))) {
				int sep = part.indexOf("\r\n\r\n");
				if (sep < 0) {
					continue;
				}
				String head = part.substring(0, sep);
				String content = part.substring(sep + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (!name.find()) {
					continue;
				}
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (file.find()) {
					parts.put(name.group(1), new Object[] { file.group(1), bytes });
				} else {
					add(params, name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		String p(String name) {
			List<String> l = params.get(name);
			return l == null || l.isEmpty() ? null : l.get(0);
		}

		List<String> all(String name) {
			List<String> l = params.get(name);
			return l == null ? new ArrayList<String>() : l;
		}

		int intParam(String name, int def) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		/** The request's known session, preferring a signed-in one. */
		Session session() {
			Session any = null;
			List<String> ids = cookies.get(COOKIE);
			for (String id : ids == null ? Collections.<String>emptyList() : ids) {
				Session s = sessions.get(id);
				if (s != null && s.userId != null) {
					return s;
				}
				any = any == null ? s : any;
			}
			return any;
		}

		Map<String, Object> meOrNull() {
			Session s = session();
			if (s == null || s.userId == null) {
				return null;
			}
			setSession = s;
			return find("users", "id", s.userId);
		}

		Map<String, Object> me() {
			Map<String, Object> u = meOrNull();
			if (u == null) {
				throw new NeedLogin();
			}
			return u;
		}

		String myId() {
			return str(me().get("id"));
		}
	}
}
