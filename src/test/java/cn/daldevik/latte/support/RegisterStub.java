package cn.daldevik.latte.support;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The running backend replacement as the register and password tests read it over HTTP: the SMS
 * code and picture text it issued (what the user would read), a new user, and a login the way
 * LoginActivity makes it (the login page's hidden fields, then sso/login).
 */
public final class RegisterStub {

	private static long last;

	private RegisterStub() {
	}

	/** A phone number nobody has yet, of a form every register screen must take (177…: any second digit from 3 to 9 is valid). */
	public static synchronized String newPhone() {
		last = Math.max(last + 1, System.currentTimeMillis() % 100000000L);
		return String.format("177%08d", last % 100000000L);
	}

	/** The SMS code last sent to the phone, or null. */
	public static String smsCode(String phone) throws Exception {
		JSONObject o = new JSONObject(call("GET", "/stub/smscode?phone=" + phone, null, null)[1]);
		return o.isNull("code") ? null : o.getString("code");
	}

	/** The text of the picture fetched with this session cookie ("JSESSIONID=…"). */
	public static String captcha(String cookie) throws Exception {
		return new JSONObject(call("GET", "/stub/captcha?session=" + URLEncoder.encode(cookie, "UTF-8"), null, null)[1])
				.getString("code");
	}

	/** Has sendcode.do send the phone an SMS code; gives the code. */
	public static String sendCode(String phone) throws Exception {
		call("POST", "/app/app/user/sendcode.do", null, "phone=" + phone);
		return smsCode(phone);
	}

	/** Registers a new user with this password through sendcode.do and add.do; gives the phone. */
	public static String newUser(String password) throws Exception {
		String phone = newPhone();
		call("POST", "/app/app/user/add.do", null, "phone=" + phone + "&code=" + sendCode(phone) + "&password=" + password);
		return phone;
	}

	/** Logs in as the app does; gives the signed-in session's cookie, or null if refused. */
	public static String login(String user, String password) throws Exception {
		String[] page = call("GET", "/app/app/index/index.do?device=android", null, null);
		StringBuilder form = new StringBuilder("username=" + user + "&password=" + URLEncoder.encode(password, "UTF-8"));
		Matcher m = Pattern.compile("<input type=.hidden. name=\"(.*)\" value=\"(.*)\"").matcher(page[1]);
		while (m.find()) {
			form.append('&').append(m.group(1)).append('=').append(URLEncoder.encode(m.group(2), "UTF-8"));
		}
		call("POST", "/sso/login?app=android", page[0], form.toString());
		return user(page[0]) != null ? page[0] : null;
	}

	/** The user signed in with this session cookie (ci/userinfo/load.do), or null. */
	public static JSONObject user(String cookie) throws Exception {
		String[] me = call("GET", "/app/ci/userinfo/load.do", cookie, null);
		return "200".equals(me[2]) ? new JSONObject(me[1]) : null;
	}

	/** The user's chat account, made on the chat server as the login makes it; gives its password. */
	public static String chatPassword(String user, String password) throws Exception {
		return new JSONObject(call("GET", "/im_account_keepalived.html", login(user, password), null)[1])
				.getString("password");
	}

	/** Publishes a release (versionCode, version, description) for the update check. */
	public static void release(String form) throws Exception {
		call("POST", "/stub/release", null, form);
	}

	/** A call the app would make in that session (a form, or GET without one); gives the body. */
	public static String post(String path, String cookie, String form) throws Exception {
		return call(form == null ? "GET" : "POST", path, cookie, form)[1];
	}

	/** Publishes a video as the user of this session: videoopus/add.do, its one piece, uploadSuccess.do. */
	public static void publishVideo(String cookie, String title) throws Exception {
		JSONObject upload = new JSONObject(post("/app/mt/videoopus/add.do", cookie,
				"videoTitle=" + URLEncoder.encode(title, "UTF-8"))).getJSONObject("uploadValidate");
		String ids = "uuid=" + upload.getString("uuid") + "&relativeId=" + upload.getString("relativeId");
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/ds/ds/uploading/uploadm3u8.do?" + ids)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", cookie);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=piece");
		OutputStream out = c.getOutputStream();
		out.write(("--piece\r\nContent-Disposition: form-data; name=\"fileData\"; filename=\""
				+ upload.getString("relativeId") + "0.3gp\"\r\n\r\nvideo\r\n--piece--\r\n").getBytes("UTF-8"));
		out.close();
		c.getResponseCode();
		post("/ds/ds/uploading/uploadSuccess.do", cookie, ids);
	}

	/** One request to the backend; gives {the session cookie it set, the body, the status}. */
	private static String[] call(String method, String path, String cookie, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example" + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		int status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; in != null && (n = in.read(b)) > 0;) {
			body.write(b, 0, n);
		}
		String set = c.getHeaderField("Set-Cookie");
		return new String[] { set == null ? null : set.split(";")[0], body.toString("UTF-8"), String.valueOf(status) };
	}
}
