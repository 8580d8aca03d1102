/*
 * Tests EventWebActivity by calling its jsObj bridge directly, as the contest page's script would,
 * and checking the intents and toasts each call produces. A page comes from
 * HucmEventDetailsActivityTest.openPage for a logged-in user, or from open, which takes the first
 * contest in the contests list and starts the screen with no one signed in. One test follows a
 * link from the fetched page HTML through the WebViewClient: first as a navigation the screen lets
 * through, then as the redirect a lost session gets, which must open LoginActivity. Teardown
 * clears both the client's cookie store and MyCookieStore.cookieStore, which open points at it.
 */
package cn.daldevik.latte.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.model.CompetitioninfoModel;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.utils.JsonUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The contest page (EventWebActivity): its session, the login that a link meeting a lost session opens, and the page's calls into jsObj made as the page makes them. */
@RunWith(RobolectricTestRunner.class)
public class EventWebActivityTest {

	/**
	 * The application's shadow records every activity started from any screen, which is how the
	 * bridge calls are checked.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void forgetTheSession() {
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
		// Nulls the static reference that open sets, so no later test reaches this client's store
		// through it.
		MyCookieStore.cookieStore = null;
	}

	@Test
	public void thePageLoadsAndOpensWhatItsCallsName() throws Exception {
		// 10001 is the login name; openPage opens contest 7.
		EventWebActivity page = HucmEventDetailsActivityTest.openPage("10001").get();
		WebView web = (WebView) page.findViewById(R.id.wb_event);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page is loaded at uptime 1 s
		assertEquals("http://www.app-host.example/ct/wap/hzy/index.html?competitionId=7", shadowOf(web).getLastLoadedUrl());
		String session = null;
		// Keeps the value of the JSESSIONID cookie found in the app's store, to check that the
		// same session was copied into the WebView's CookieManager for the page URL.
		for (Cookie c : MyCookieStore.cookieStore.getCookies()) {
			session = "JSESSIONID".equals(c.getName()) ? c.getValue() : session;
		}
		assertTrue(CookieManager.getInstance().getCookie(shadowOf(web).getLastLoadedUrl()).contains("JSESSIONID=" + session));
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs()); // a file page reads no other files

		// The entry intent carries the page's contest id 7 as eventId, alongside the entry id and
		// category passed in.
		jsObj(page).playCompetitionOpus(901, "SO");
		Intent entry = shadowOf(app).getNextStartedActivity();
		assertEquals(EventPlayActivity.class.getName(), entry.getComponent().getClassName());
		assertEquals("901 SO 7", entry.getIntExtra("competitionOpusId", 0) + " " + entry.getStringExtra("opusCategory")
				+ " " + entry.getStringExtra("eventId"));

		// The bridge takes a URL-encoded address and decodes it; a replay goes to the system
		// viewer with the video/M3U8 type, not to an app screen.
		jsObj(page).nativePlay(URLEncoder.encode("http://vod.vendor.example/ct/video/7/replay.m3u8", "UTF-8"));
		Intent replay = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://vod.vendor.example/ct/video/7/replay.m3u8 video/M3U8",
				replay.getAction() + " " + replay.getDataString() + " " + replay.getType());

		// A live address opens EventNewLivePlayActivity with the decoded URL under KEY_PLAY_URL.
		jsObj(page).nativeLive(URLEncoder.encode("http://live.vendor.example/ct/live/7.flv", "UTF-8"));
		Intent live = shadowOf(app).getNextStartedActivity();
		assertEquals(EventNewLivePlayActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("http://live.vendor.example/ct/live/7.flv", live.getStringExtra(EventNewLivePlayActivity.KEY_PLAY_URL));
	}

	@Test
	public void aLiveThatIsMissingOrNotStartedIsOnlyTold() throws Exception {
		EventWebActivity page = open();
		// An empty address only gets the no-live toast.
		jsObj(page).nativeLive("");
		assertEquals("暂无直播", ShadowToast.getTextOfLatestToast());
		// The second value gets the not-started toast instead.
		jsObj(page).nativeLive("x2024-05-01");
		assertEquals("直播尚未开始", ShadowToast.getTextOfLatestToast());
		// Neither call started any activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aLinkOnThePageThatMeetsALostSessionOpensTheLoginScreen() throws Exception {
		EventWebActivity page = open();
		WebView web = (WebView) page.findViewById(R.id.wb_event);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page is loaded at uptime 1 s
		String loaded = shadowOf(web).getLastLoadedUrl();
		// Fetches the loaded page with a signed-in request and finds the first single-quoted href
		// in its HTML.
		Matcher href = Pattern.compile("href='([^']+)'").matcher(new String(SignedIn.fetch(loaded), "UTF-8"));
		assertTrue(loaded, href.find());
		// Resolves the href against the page URL, so a relative link becomes absolute.
		URL link = new URL(new URL(loaded), href.group(1));
		// the tap is the page's first navigation, which the screen lets through
		WebViewClient client = shadowOf(web).getWebViewClient();
		// false means the WebView loads the link itself.
		assertFalse(client.shouldOverrideUrlLoading(web, link.toString()));
		assertNull(shadowOf(app).getNextStartedActivity());
		// the link followed after the session was lost: the backend sends it to its host's sign-in page
		HttpURLConnection tap = (HttpURLConnection) link.openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		tap.setInstanceFollowRedirects(false);
		// A made-up session id stands for the lost session.
		tap.setRequestProperty("Cookie", "JSESSIONID=lost");
		assertEquals(302, tap.getResponseCode());
		// The sign-in address from the redirect is given to the client as the page's next
		// navigation.
		client.shouldOverrideUrlLoading(web, tap.getHeaderField("Location"));
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Masks the flags so that other flags set on the intent do not affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void thePageSharesToEachTarget() throws Exception {
		EventWebActivity page = open();
		// Clears earlier log lines so the counts below start at zero.
		ShadowLog.clear();
		for (String target : new String[] { "WXFC", "WX", "QQ", "QZONE" }) {
			// Each argument is URL-encoded, as the page sends it.
			jsObj(page).nativeShare(enc("http://www.vendor.example/ct/m/k12/index_1.html?a=1&b=2"), target,
					enc("少儿器乐大赛"), enc("快来投票"), enc("http://static.vendor.example/ct/image/comp1.jpg"));
			// Only the two WeChat targets log under WXAPI, one line each: one line after WXFC, and
			// two from WX onward.
			int sent = target.equals("WXFC") ? 1 : 2;
			Wait.until("WeChat's message " + sent, 5000, () -> ShadowLog.getLogsForTag("WXAPI").size() == sent);
		}
		// The QZone share may log later, so this polls until both lines under that tag are there.
		Wait.until("the QZone share", 5000, () -> ShadowLog.getLogsForTag("Tencent").size() == 2);
		List<ShadowLog.LogItem> wx = ShadowLog.getLogsForTag("WXAPI");
		for (int i = 0; i < 2; i++) {
			// Scene is 1 for the first line (WXFC) and 0 for the second (WX); the query mark is
			// escaped for the regex, and thumb must be a positive whole number.
			assertTrue(wx.get(i).msg, wx.get(i).msg.matches("sendReq refused, no WeChat client: scene=" + (1 - i)
					+ " url=http://www.vendor.example/ct/m/k12/index_1.html\\?a=1&b=2 title=少儿器乐大赛 description=快来投票 thumb=[1-9]\\d*"));
		}
		List<ShadowLog.LogItem> qq = ShadowLog.getLogsForTag("Tencent");
		for (int i = 0; i < 2; i++) {
			String m = qq.get(i).msg;
			// The QQ line carries the image URL as it is, while the QZone line carries it as an
			// item of a list, shown by the opening bracket.
			assertTrue(m, m.startsWith(i == 0 ? "shareToQQ" : "shareToQzone") && m.contains("title=少儿器乐大赛")
					&& m.contains("summary=快来投票") && m.contains("targetUrl=http://www.vendor.example/ct/m/k12/index_1.html?a=1&b=2")
					&& m.contains("imageUrl=" + (i == 0 ? "" : "[") + "http://static.vendor.example/ct/image/comp1.jpg"));
		}
		// The app name appears in the QQ share, the first line.
		assertTrue(qq.get(0).msg.contains("appName=示例应用"));
	}

	/** The page's bridge, as the page reaches it. */
	static EventWebActivity jsObj(EventWebActivity page) {
		// Robolectric's WebView shadow keeps the objects added with addJavascriptInterface; the
		// activity itself is registered under jsObj.
		return (EventWebActivity) shadowOf((WebView) page.findViewById(R.id.wb_event)).getJavascriptInterface("jsObj");
	}

	/** Contest 1's page, at the address the contests list gives, opened after the app's requests so far (none signed in). */
	private EventWebActivity open() throws Exception {
		// Points MyCookieStore at the shared client's store before any request, so the list call
		// below and the screen use the same cookies.
		MyCookieStore.cookieStore = HttpHandler.HTTPCLIENT.getCookieStore();
		// The contests-list answer is parsed with JsonUtil, and its first contest supplies the id,
		// page URL and title extras.
		CompetitioninfoModel contest = (CompetitioninfoModel) new JsonUtil(
				SignedIn.get("/app/ct/competitioninfo/searchex01.do")).getList("data", CompetitioninfoModel.class).get(0);
		return Robolectric.buildActivity(EventWebActivity.class, new Intent(app, EventWebActivity.class)
				.putExtra(EventWebActivity.ACTION_EVENT_ID, contest.getId())
				.putExtra(EventWebActivity.ACTION_URL, contest.getUrlPath())
				.putExtra(EventWebActivity.ACTION_TITLE, contest.getCompetitionName())).setup().get();
	}

	private static String enc(String s) throws Exception {
		// Form-encodes in UTF-8 as the page does; a space becomes +, and & and = become escapes.
		return URLEncoder.encode(s, "UTF-8");
	}
}
