// Part of the backend replacement (stubs/server): sign-in (login page, sso/login, the chat
// account), registration and passwords with SMS and picture codes, profiles, follows, friends,
// regions and the update check. /stub/smscode and /stub/captcha let a test read the codes issued.
package stub.backend;

import static stub.backend.Backend.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Accounts {

	private static final Random random = new Random();
	/** Login tickets of the login page: lt to {session id, execution}. */
	private static final Map<String, String[]> tickets = new HashMap<String, String[]>();
	/** The SMS code last sent to each phone. */
	private static final Map<String, String> smsCodes = new HashMap<String, String>();

	static void register() {
		on("/app/app/index/index.do", r -> loginPage(r, r.session(), null));
		on("/sso/login", Accounts::login);
		on("/im_account_keepalived.html", Accounts::chatAccount);
		on("/app/logout", r -> {
			Session s = r.session();
			if (s != null) {
				s.userId = null;
			}
			return result("Y");
		});
		on("/app/ci/userinfo/load.do", r -> {
			Map<String, Object> u = empty(r.p("id")) ? r.me() : find("users", "id", r.p("id"));
			return u == null ? kv() : user(u);
		});
		on("/app/ci/userinfo/list.do", r -> {
			List<Object> items = new ArrayList<Object>();
			for (String id : r.all("ids")) {
				Map<String, Object> u = find("users", "id", id);
				if (u != null) {
					items.add(kv("icon", u.get("icon"), "id", u.get("id"), "userName", u.get("userName")));
				}
			}
			return kv("items", items);
		});
		on("/app/ci/userinfo/search.do", r -> {
			String me = r.myId();
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> u : table("users")) {
				if (!me.equals(u.get("id")) && matches(r.p("keyword"), u.get("userName"), u.get("id"))) {
					rows.add(person("focus", u, me));
				}
			}
			return page(r, rows);
		});
		on("/app/ci/userinfo/merge.do", r -> {
			Map<String, Object> me = r.me();
			for (String k : new String[] { "userName", "sex", "personalized", "microblog", "provinceName", "cityName",
					"icon" }) {
				if (!empty(r.p(k))) {
					me.put(k, r.p(k));
				}
			}
			return result(empty(r.p("userName")) ? "N" : "Y");
		});
		on("/app/ci/userinfo/createCredential.do", Accounts::credential);

		on("/app/app/user/validatephone.do", r -> result(find("users", "phone", r.p("phone")) != null ? "Y" : "N"));
		on("/app/app/user/sendcode.do", r -> result(sendSms(r.p("phone")) != null ? "Y" : "N"));
		on("/app/app/user/validatemsgcode.do", r -> result(smsOk(r) ? "Y" : "N"));
		on("/app/app/code/validateimage.do", Accounts::captcha);
		on("/app/app/user/validateimgcode.do", r -> {
			Session s = null; // the session of the picture, which may come with a signed-in one
			for (String id : r.cookies.containsKey(COOKIE) ? r.cookies.get(COOKIE) : new ArrayList<String>()) {
				s = s == null || s.captcha == null ? sessions.get(id) : s;
			}
			String code = r.p("code");
			if (s == null || s.captcha == null || code == null || !s.captcha.equalsIgnoreCase(code.trim())) {
				return result("N", "msg", "图片验证码错误");
			}
			s.captcha = null;
			String sms = sendSms(r.p("phone"));
			return sms == null ? result("N", "msg", "手机号码有误") : result("Y", "msg", "短信验证码已发送");
		});
		on("/app/app/user/add.do", r -> {
			String phone = r.p("phone");
			if (find("users", "phone", phone) != null) {
				return result("N", "msg", "该手机号已注册");
			}
			if (!smsOk(r) || empty(r.p("password"))) {
				return result("N", "msg", "验证码错误");
			}
			smsCodes.remove(phone);
			String name = empty(r.p("nickName")) ? phone : r.p("nickName");
			Map<String, Object> u = insert("users", "userName", name, "phone", phone, "category", "G", "icon",
					"default.png", "sex", "M", "personalized", "", "provinceName", "", "cityName", "", "email", "",
					"microblog", "");
			u.put("_password", r.p("password"));
			u.put("_imPassword", UUID.randomUUID().toString().substring(0, 8));
			return result("Y", "msg", "注册成功");
		});
		on("/app/app/user/getbackpassword.do", r -> {
			Map<String, Object> u = find("users", "phone", r.p("phone"));
			if (u == null || !smsOk(r) || empty(r.p("password"))) {
				return result("N", "msg", u == null ? "该手机号未注册" : "验证码错误");
			}
			smsCodes.remove(r.p("phone"));
			u.put("_password", r.p("password"));
			return result("Y", "msg", "密码修改成功");
		});
		on("/app/app/user/mergepassword.do", r -> {
			if (r.p("oldPassword") != null) { // from the settings, signed in
				Map<String, Object> me = r.me();
				if (!r.p("oldPassword").equals(me.get("_password"))) {
					return result("N", "msg", "原密码错误");
				}
				if (empty(r.p("password"))) {
					return result("N", "msg", "新密码不能为空");
				}
				me.put("_password", r.p("password"));
				return result("Y", "msg", "密码修改成功");
			}
			Map<String, Object> u = find("users", "phone", r.p("phone")); // by phone and SMS code
			String pw = r.p("nickName");
			if (u == null || !smsOk(r) || empty(pw) || !pw.equals(r.p("password"))) {
				return result("N", "msg", "修改失败");
			}
			smsCodes.remove(r.p("phone"));
			u.put("_password", pw);
			return result("Y", "msg", "密码修改成功");
		});

		on("/app/sn/focusinfo/search.do", r -> {
			String me = r.myId();
			boolean fans = "1".equals(r.p("queryType"));
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> f : table("follows")) {
				String other = fans ? str(f.get("focusId")).equals(me) ? str(f.get("userId")) : null
						: str(f.get("userId")).equals(me) ? str(f.get("focusId")) : null;
				Map<String, Object> u = other == null ? null : find("users", "id", other);
				if (u != null && matches(r.p("keyword"), u.get("userName"))) {
					rows.add(person(fans ? "focus" : "byFocus", u, me));
				}
			}
			return page(r, rows);
		});
		on("/app/sn/focusinfo/judgestatus.do", r -> result(String.valueOf(relation(r.myId(), r.p("id")))));
		on("/app/sn/focusinfo/add.do", r -> {
			String me = r.myId();
			if (find("users", "id", r.p("id")) == null || me.equals(r.p("id"))) {
				return result("0");
			}
			if (count("follows", "userId", me, "focusId", r.p("id")) == 0) {
				table("follows").add(kv("userId", me, "focusId", r.p("id")));
			}
			return result("1");
		});
		on("/app/sn/focusinfo/remove.do", r -> {
			table("follows").removeAll(where("follows", "userId", r.myId(), "focusId", r.p("id")));
			return result("1");
		});
		on("/app/im/roster/addroster.do", r -> {
			String me = r.myId();
			if (find("users", "id", r.p("id")) == null || me.equals(r.p("id"))) {
				return result("N");
			}
			if (count("rosters", "userId", me, "friendId", r.p("id")) == 0) {
				table("rosters").add(kv("userId", me, "friendId", r.p("id"), "name", r.p("name")));
				table("rosters").add(kv("userId", r.p("id"), "friendId", me, "name", r.me().get("userName")));
			}
			return result(chatRosters(me) ? "Y" : "N");
		});

		on("/app/gd/provincecityinfo/search.do", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> p : table("provinces")) {
				out.add(kv("id", p.get("id"), "name", p.get("name")));
			}
			return out;
		});
		on("/app/gd/provincecityinfo/searchcity.do", r -> {
			List<Object> out = new ArrayList<Object>();
			Map<String, Object> p = find("provinces", "id", r.p("id"));
			for (Object c : p == null ? new ArrayList<Object>() : (List<?>) p.get("cities")) {
				out.add(kv("name", c));
			}
			return out;
		});

		on("/html/app_check_update", r -> db.get("appVersion"));
		// Publishes a release, as the people running the backend would.
		on("/stub/release", r -> {
			Map<String, Object> android = map(map(db.get("appVersion")).get("android"));
			for (String k : new String[] { "flag", "version", "description", "url", "versionCode" }) {
				if (r.p(k) != null) {
					android.put(k, r.p(k));
				}
			}
			return db.get("appVersion");
		});
		// What the user would read on the phone and on the picture.
		on("/stub/smscode", r -> kv("phone", r.p("phone"), "code", smsCodes.get(r.p("phone"))));
		on("/stub/captcha", r -> {
			Session s = empty(r.p("session")) ? null : sessions.get(r.p("session").replaceFirst(".*=", ""));
			return kv("code", s != null ? s.captcha : null);
		});
	}

	/** The user as the app reads it (UserInfo), with follow counts. */
	static Map<String, Object> user(Map<String, Object> u) {
		Map<String, Object> m = pub(u);
		m.put("focusNumer", String.valueOf(count("follows", "userId", u.get("id"))));
		m.put("fansNumber", String.valueOf(count("follows", "focusId", u.get("id"))));
		return m;
	}

	/** A row of a fans list (prefix "focus") or a following list (prefix "byFocus"). */
	private static Map<String, Object> person(String prefix, Map<String, Object> u, String me) {
		int rel = relation(me, str(u.get("id")));
		return kv(prefix + "Id", u.get("id"), prefix + "Name", u.get("userName"), "personalized",
				u.get("personalized"), prefix + "Icon", u.get("icon"), "attentionStatus", rel == 3 ? "1" : "0");
	}

	/** 0 none, 1 I follow them, 2 they follow me, 3 both. */
	private static int relation(String me, String other) {
		return (count("follows", "userId", me, "focusId", other) > 0 ? 1 : 0)
				+ (count("follows", "userId", other, "focusId", me) > 0 ? 2 : 0);
	}

	private static Resp loginPage(Req r, Session s, String error) {
		if (s == null) {
			s = new Session();
			sessions.put(s.id, s);
		}
		r.setSession = s;
		String lt = "LT-" + UUID.randomUUID().toString().replace("-", "");
		String execution = "e" + (1 + random.nextInt(9)) + "s1";
		tickets.put(lt, new String[] { s.id, execution });
		return Resp.html(200, "<html><head><title>登录</title></head><body>\n"
				+ (error == null ? "" : "<p class=\"error\">" + error + "</p>\n")
				+ "<form method=\"post\" action=\"/sso/login\">\n"
				+ "<input type=\"text\" name=\"username\">\n<input type=\"password\" name=\"password\">\n"
				+ "<input type=\"hidden\" name=\"lt\" value=\"" + lt + "\">\n"
				+ "<input type=\"hidden\" name=\"execution\" value=\"" + execution + "\">\n"
				+ "<input type=\"hidden\" name=\"_eventId\" value=\"submit\">\n"
				+ "</form>\n</body></html>\n");
	}

	private static Object login(Req r) {
		if (!"POST".equals(r.method)) {
			return loginPage(r, r.session(), null);
		}
		String[] ticket = r.p("lt") == null ? null : tickets.remove(r.p("lt"));
		if (ticket == null || !ticket[1].equals(r.p("execution")) || !"submit".equals(r.p("_eventId"))) {
			return Resp.html(403, "<html><body>登录请求无效</body></html>");
		}
		Session s = sessions.get(ticket[0]);
		String name = r.p("username");
		Map<String, Object> u = null;
		for (Map<String, Object> row : table("users")) {
			if (name != null && (name.equals(row.get("phone")) || name.equals(row.get("_login"))
					|| name.equals(row.get("id")))) {
				u = row;
			}
		}
		if (u == null || !String.valueOf(u.get("_password")).equals(r.p("password"))) {
			s.userId = null; // a failed attempt ends the earlier sign-in of this session
			return loginPage(r, s, "用户名或密码错误");
		}
		s.userId = str(u.get("id"));
		r.setSession = s;
		return Resp.html(200, "<html><body>登录成功</body></html>");
	}

	/** The signed-in user's chat account, made sure to exist on the chat server. */
	private static Object chatAccount(Req r) {
		Map<String, Object> u = r.meOrNull();
		if (u == null) {
			return kv("userId", "", "password", "");
		}
		String id = str(u.get("id"));
		String pw = str(u.get("_imPassword"));
		try {
			Process p = new ProcessBuilder("prosodyctl", "--config", "stubs/xmpp/prosody.cfg.lua", "register", id,
					"im.latte.example", pw).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes()).trim();
			System.out.println("backend: chat account " + id + ": exit " + p.waitFor() + (out.isEmpty() ? "" : " " + out));
			chatRosters(id);
		} catch (IOException | InterruptedException e) {
			System.out.println("backend: chat account " + id + " not made: " + e.getMessage());
		}
		return kv("userId", id, "password", pw);
	}

	/** QQ or WeChat sign-in: the account tied to that identity, made on first use. */
	private static Object credential(Req r) {
		String type = r.p("acctType");
		String uid = r.p("uid");
		if (empty(uid) || !("QQ".equals(type) || "WX".equals(type))) {
			return new Resp(400, "text/plain", "bad credential".getBytes());
		}
		String key = type + ":" + uid;
		Map<String, Object> u = find("users", "_acct", key);
		if (u == null) {
			u = insert("users", "userName", empty(r.p("nickname")) ? type + uid : r.p("nickname"), "category", "G",
					"icon", "default.png", "sex", "M", "personalized", "", "provinceName", "", "cityName", "",
					"email", "", "microblog", "");
			u.put("_acct", key);
			u.put("_login", type.toLowerCase() + "#" + u.get("id"));
			u.put("_password", UUID.randomUUID().toString().substring(0, 12));
			u.put("_imPassword", UUID.randomUUID().toString().substring(0, 8));
		}
		return kv("acctCode", u.get("_login"), "acctPassword", u.get("_password"));
	}

	/**
	 * Unlike a real SMS service, no text message goes out: the four-digit code (a random number
	 * below 10000, zero-padded, so 7 becomes "0007") is only printed to the log and kept as the
	 * phone's latest code, which /stub/smscode reads back.
	 */
	private static String sendSms(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return null;
		}
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(phone, code);
		System.out.println("backend: SMS to " + phone + ": " + code);
		return code;
	}

	private static boolean smsOk(Req r) {
		String code = smsCodes.get(r.p("phone"));
		return code != null && code.equals(r.p("code"));
	}

	/** A picture of four digits, drawn as seven-segment figures; its text stays with a new session. */
	private static Object captcha(Req r) throws IOException {
		Session s = new Session();
		sessions.put(s.id, s);
		r.setSession = s;
		s.captcha = String.format("%04d", random.nextInt(10000));
		int[] segs = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f }; // bits a..g
		int[][] rects = { { 4, 2, 12, 3 }, { 15, 4, 3, 13 }, { 15, 19, 3, 13 }, { 4, 31, 12, 3 }, { 2, 19, 3, 13 },
				{ 2, 4, 3, 13 }, { 4, 16, 12, 3 } };
		BufferedImage img = new BufferedImage(100, 38, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xFFF3C4));
		g.fillRect(0, 0, 100, 38);
		g.setColor(new Color(0x1A3C8C));
		for (int d = 0; d < 4; d++) {
			int bits = segs[s.captcha.charAt(d) - '0'];
			for (int k = 0; k < 7; k++) {
				if ((bits >> k & 1) != 0) {
					g.fillRect(6 + d * 23 + rects[k][0], rects[k][1], rects[k][2], rects[k][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * The user's friends (rows of "rosters" either way) put on the chat server, each in the roster of
	 * the other, subscribed both ways and without a group, as an accepted friend request leaves them.
	 * prosodyctl's shell runs this in the running server, which tells the clients that are online.
	 */
	private static boolean chatRosters(String user) throws IOException, InterruptedException {
		StringBuilder lua = new StringBuilder(">local rm,h=require\"core.rostermanager\",\"im.latte.example\" for _,p in ipairs{");
		for (Map<String, Object> row : table("rosters")) {
			if (user.equals(str(row.get("userId"))) || user.equals(str(row.get("friendId")))) {
				lua.append('{').append(lua(row.get("userId"))).append(',').append(lua(row.get("friendId"))).append(',')
						.append(lua(row.get("name"))).append("},");
			}
		}
		lua.append("} do local r,j=rm.load_roster(p[1],h),p[2]..\"@\"..h r[j]={subscription=\"both\",name=p[3],groups={}}"
				+ " rm.save_roster(p[1],h,r,j) rm.roster_push(p[1],h,j) end");
		Process p = new ProcessBuilder("prosodyctl", "--config", "stubs/xmpp/prosody.cfg.lua", "shell", lua.toString())
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		int exit = p.waitFor();
		System.out.println("backend: chat rosters of " + user + ": exit " + exit + (out.isEmpty() ? "" : " " + out));
		return exit == 0;
	}

	private static String lua(Object text) {
		return text == null ? "nil" : '"' + text.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
	}
}
