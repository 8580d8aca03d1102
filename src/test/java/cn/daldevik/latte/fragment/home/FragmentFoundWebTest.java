/*
 * Checks the discover page of the main screen. After signing in, the WebView must load the find
 * page with the session cookie set for that address and without file access from file URLs. The
 * test then calls the fragment's bridge methods directly, as the page's script would, and checks
 * what each one starts. URL-encoded arguments are expected decoded in the started screen. An empty
 * live address and a non-web one each show a toast. nativePlay hands a web video to another app
 * with ACTION_VIEW but starts nothing for a file address.
 */
package cn.daldevik.latte.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.support.MainScreen;
import cn.daldevik.latte.support.StartedScreen;
import cn.daldevik.latte.support.Wait;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The discover page of the main screen: mt/find.html with the session, and what its page script asks for. */
@RunWith(RobolectricTestRunner.class)
public class FragmentFoundWebTest {

	/**
	 * The address the tab must load, and the address whose cookies are checked.
	 */
	private static final String FIND = "https://app.vendor.example/app/mt/find.html";

	@After
	public void forgetTheSession() throws Exception {
		MainScreen.close();
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void theDiscoverPageLoadsWithTheSessionAndOpensWhatItsScriptNames() throws Exception {
		FragmentFoundWeb found = MainScreen.page(MainScreen.open("10001", "123456").get(), FragmentFoundWeb.class);
		WebView web = (WebView) found.getView().findViewById(R.id.sys_webview);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it loads at uptime 1 s
		// The shadow records the last address passed to the WebView, so this waits for the load
		// call itself, not for page content.
		Wait.until("the page", 5000, () -> FIND.equals(shadowOf(web).getLastLoadedUrl()));
		// The sign-in's session cookie must have been copied into the WebView's cookie store for
		// this address.
		assertTrue(CookieManager.getInstance().getCookie(FIND).contains("JSESSIONID="));
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs()); // a file page reads no other files

		// what the page's script calls on jsObj
		found.playHZYCompetitorOpus(1001, 7);
		assertEquals("HucmEventDetailsActivity competitionOpusId=7 competitorId=1001", StartedScreen.next());
		found.playCompetitionOpus(901, "SO");
		assertEquals("EventPlayActivity competitionOpusId=901 eventId=null opusCategory=SO", StartedScreen.next());
		found.mtNativeVideoOpusDtl("701");
		assertEquals("FoundDetailPlayActivity key_video_id=701", StartedScreen.next());
		found.mtNativeRecommend("L", "702", "", "");
		assertEquals("FoundDetailPlayActivity key_video_id=702", StartedScreen.next());
		// Both arguments arrive URL-encoded; the expected screen holds them decoded.
		found.mtFindMore("http%3A%2F%2Fwww.service.example%2Fcvc%2Findex.html", "%E6%A8%A1%E4%BB%BF%E7%A7%80");
		assertEquals("FoundWebActivity title=模仿秀 url=http://www.service.example/cvc/index.html", StartedScreen.next());
		// With type N the third and fourth arguments become the web screen's url and title; with
		// type L the second argument was the video id.
		found.mtNativeRecommend("N", "3", "http://www.service.example/cvc/index.html", "more");
		assertEquals("FoundWebActivity title=more url=http://www.service.example/cvc/index.html", StartedScreen.next());
		found.nativeUpload();
		assertEquals("MyUploadActivity", StartedScreen.next());
		found.nativeLive("http%3A%2F%2Fvod.service.example%2Flive%2Findex.m3u8");
		assertEquals("EventNewLivePlayActivity key_play_url=http://vod.service.example/live/index.m3u8",
				StartedScreen.next());
		// An empty address and one that is not a web address give two different toasts.
		found.nativeLive("");
		assertEquals("暂无直播", ShadowToast.getTextOfLatestToast());
		found.nativeLive("x");
		assertEquals("直播尚未开始", ShadowToast.getTextOfLatestToast());
		found.nativePlay("http%3A%2F%2Fvod.service.example%2Fcvc%2Fvideo%2F801.mp4");
		// The player is another app's, so the check reads the raw intent instead of a screen
		// description.
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		// The intent carries the decoded address as data and the type video/M3U8, even for an .mp4
		// address.
		assertEquals("http://vod.service.example/cvc/video/801.mp4 video/M3U8", player.getData() + " " + player.getType());
		found.nativePlay("file%3A%2F%2F%2Fsdcard%2Fa.m3u8"); // only web addresses play
		// Null means no activity was started for the file address.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
