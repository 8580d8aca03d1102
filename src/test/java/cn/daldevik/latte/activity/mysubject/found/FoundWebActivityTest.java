/*
 * Opens the discover web screen, finishes each page load by hand through loads(), and checks that
 * the session cookie reached the WebView. It then calls the page's jsObj methods with URL-encoded
 * arguments and checks which screen each starts, or what toast or dialog appears. Loads and
 * more-pages go only to the screen's host. Back steps through the page history the test has pushed
 * before finishing. The second test does the same for the group web screen, whose more-pages open
 * a separate web screen.
 */
package cn.daldevik.latte.activity.mysubject.found;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.HucmEventDetailsActivity;
import cn.daldevik.latte.activity.myupload.MyUploadActivity;
import cn.daldevik.latte.activity.share.ShareUtils;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The discover web screens: the page loads with the session's cookies, the page's calls into jsObj
 * (made here as the page would, a WebView running no script under Robolectric) open what they name,
 * and back walks the page history.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundWebActivityTest {

	/**
	 * FIND and CVC share one host, so each counts as the screen's own. The address handed in later
	 * as a foreign page is on another host.
	 */
	private static final String FIND = "http://www.service.example/app/mt/find.html";
	private static final String CVC = "http://www.service.example/cvc/index.html";

	@Test
	public void thePageLoadsWithTheSessionItsCallsOpenTheirScreensAndBackWalksItsHistory() throws Exception {
		Activity main = SignedIn.as("10001", "123456");
		FoundWebActivity.launch(main, FIND, "发现");
		FoundWebActivity screen = Robolectric.buildActivity(FoundWebActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		WebView web = (WebView) screen.findViewById(R.id.sys_webview);
		ShadowWebView page = shadowOf(web);
		loads(page, FIND);
		assertEquals("发现", text(screen, R.id.nav_title_tv));
		// The session id the app's cookie store holds must have been copied into the WebView's
		// cookies for the page address.
		assertTrue(CookieManager.getInstance().getCookie(FIND).contains("JSESSIONID=" + session()));
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs()); // a file page reads no other files

		// The object registered as jsObj is the activity itself, so its methods can be called here
		// as the page would.
		FoundWebActivity js = (FoundWebActivity) page.getJavascriptInterface("jsObj");
		js.mtNativeVideoOpusDtl("702");
		assertEquals("702", started(screen, FoundDetailPlayActivity.class).getStringExtra(FoundDetailPlayActivity.KEY_VIDEO_ID));
		js.cvcOpusPlay("801");
		assertEquals("801", started(screen, FoundMaskedDetailActivity.class).getStringExtra(FoundMaskedDetailActivity.KEY_VIDEO_ID));
		js.cvcMusicComment("1");
		assertEquals("1", started(screen, FoundTeacherSingActivity.class).getStringExtra("teacher_termid"));
		// The page passes text URL-encoded. The screen decodes it, so the upload screen gets 第3期
		// in plain form.
		js.nativeVideoUpload("CVVO", URLEncoder.encode("第3期", "UTF-8"));
		Intent upload = started(screen, MyUploadActivity.class);
		assertEquals("CVVO", upload.getStringExtra("voice_type"));
		assertEquals("第3期", upload.getStringExtra("voice_name"));
		js.playHZYCompetitorOpus(1001, 7);
		started(screen, HucmEventDetailsActivity.class);
		// A web address is decoded and handed to a player as an ACTION_VIEW intent with the M3U8
		// type.
		js.nativePlay(URLEncoder.encode("http://vod.service.example/live/a.m3u8", "UTF-8"));
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/M3U8", play.getType());
		js.nativePlay(URLEncoder.encode("file:///sdcard/a.m3u8", "UTF-8")); // only web addresses play
		assertNull(shadowOf(screen).getNextStartedActivity());
		// A live id with nothing on air gives the not-started toast instead of opening a screen.
		js.nativeLive("x");
		assertEquals(screen.getString(R.string.event_live_noStart), ShadowToast.getTextOfLatestToast());
		js.cvcShareToFriend(URLEncoder.encode("http://static.service.example/cvc/image/c801.jpg", "UTF-8"), URLEncoder.encode(CVC, "UTF-8"));
		assertTrue(ShareUtils.getInstance(screen).getShareDialog().isShowing());
		ShareUtils.getInstance(screen).getShareDialog().dismiss();

		Wait.idleFor(800); // what the page asks again within 800 ms is dropped
		js.mtFindMore(URLEncoder.encode("http://www.qq.com/", "UTF-8"), URLEncoder.encode("QQ", "UTF-8"));
		// Idling a second lets any load the screen posted run. The last loaded address must still
		// be FIND.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("the page stays on the screen's hosts", FIND, page.getLastLoadedUrl());
		Wait.idleFor(800);
		// A recommendation loads CVC in this same screen and sets the title to the name it was
		// given.
		js.mtNativeRecommend("N", "", URLEncoder.encode(CVC, "UTF-8"), URLEncoder.encode("模仿秀", "UTF-8"));
		loads(page, CVC);
		assertEquals("模仿秀", text(screen, R.id.nav_title_tv));

		// History holds FIND then CVC, so back goes to FIND. The test reports that page finished
		// itself, since the shadow does not, and the title returns to 发现.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.getWebViewClient().onPageFinished(web, FIND);
		assertEquals("发现", text(screen, R.id.nav_title_tv));
		assertFalse(screen.isFinishing());
		// With nothing left behind FIND, back now finishes the screen.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theGroupScreenOpensMoreInAWebScreenOfItsOwn() throws Exception {
		Activity main = SignedIn.as("10001", "123456");
		FoundWebGroupActivity.launch(main, CVC, "模仿秀");
		FoundWebGroupActivity screen = Robolectric.buildActivity(FoundWebGroupActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowWebView page = shadowOf((WebView) screen.findViewById(R.id.sys_webview));
		loads(page, CVC);
		assertTrue(CookieManager.getInstance().getCookie(CVC).contains("JSESSIONID=" + session()));

		FoundWebGroupActivity js = (FoundWebGroupActivity) page.getJavascriptInterface("jsObj");
		// From the group screen, a more-page on another host starts nothing.
		js.mtFindMore(URLEncoder.encode("http://www.qq.com/", "UTF-8"), URLEncoder.encode("QQ", "UTF-8"));
		assertNull("more opens only on the screen's hosts", shadowOf(screen).getNextStartedActivity());
		Wait.idleFor(800);
		// A more-page on the screen's host opens a FoundWebActivity with the decoded address and
		// title.
		js.mtFindMore(URLEncoder.encode(FIND, "UTF-8"), URLEncoder.encode("发现", "UTF-8"));
		Intent more = started(screen, FoundWebActivity.class);
		assertEquals(FIND, more.getStringExtra(FoundWebActivity.ACTION_URL));
		assertEquals("发现", more.getStringExtra(FoundWebActivity.ACTION_TITLE));
		Wait.idleFor(800);
		js.cvcOpusPlay("802");
		assertEquals("802", started(screen, FoundMaskedDetailActivity.class).getStringExtra(FoundMaskedDetailActivity.KEY_VIDEO_ID));
		// The upload call with no arguments still opens the upload screen.
		js.nativeUpload();
		started(screen, MyUploadActivity.class);

		// With only CVC in its history, one back finishes the group screen.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	/** The page's load, which the screen asks for at uptime 1 s, reported finished as a WebView does. */
	private static void loads(ShadowWebView page, String url) {
		// The page-load callbacks are fired first, then the main looper runs a second so the load
		// the screen posts for uptime 1 s happens. Only then is the loaded address checked.
		page.performSuccessfulPageLoadClientCallbacks();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(url, page.getLastLoadedUrl());
		// The shadow keeps history only as it is pushed, so each load is added here for back to
		// walk.
		page.pushEntryToHistory(url);
	}

	private static Intent started(Activity from, Class<?> screen) {
		// The next started intent must name the expected screen. It is returned so the caller can
		// check its extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String session() {
		// The session id is read from the app's own cookie store. The test fails if no JSESSIONID
		// is there.
		for (Cookie cookie : MyCookieStore.cookieStore.getCookies()) {
			if ("JSESSIONID".equals(cookie.getName())) {
				return cookie.getValue();
			}
		}
		throw new AssertionError("no session");
	}
}
