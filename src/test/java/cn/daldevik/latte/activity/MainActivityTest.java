/*
 * Opens MainActivity through MainScreen for user 10001 and checks what follows login: the update
 * dialog, the network toast, the cached profile, the tabs and their fragments, the side menu, the
 * two-press exit and the unread badge. The badge test writes friend-request notices and chat
 * messages through NoticeManager and MessageManager. It then sends the broadcasts the screen
 * listens for and reads the badge. RegisterStub.release changes the published version for one test
 * and is restored in a finally block; teardown closes the screen and clears the client's cookies.
 */
package cn.daldevik.latte.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.db.UserInfoDB;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.im.manager.MessageManager;
import cn.daldevik.latte.im.manager.NoticeManager;
import cn.daldevik.latte.im.model.ChartHisBean;
import cn.daldevik.latte.im.model.IMMessage;
import cn.daldevik.latte.im.model.Notice;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.support.MainScreen;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.FTApplication;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen after login: tabs, the contacts menu, the update check, the profile cache, exit, the badge. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The cast needs the tests to run with the app's own application class.
	 */
	private final FTApplication app = (FTApplication) RuntimeEnvironment.getApplication();

	@After
	public void forgetTheSession() throws Exception {
		MainScreen.close();
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void afterLoginTheTabsMenuUpdateCheckProfileCacheAndBackTwiceWork() throws Exception {
		UserInfoDB cache = UserInfoDB.getInstance(app);
		cache.deleteData(); // as on a fresh install
		MainActivity main;
		// Publishes a higher versionCode so the update check finds a new release; the finally
		// block restores versionCode 1 even if opening fails.
		RegisterStub.release("versionCode=2&version=1.1&description=新的曲谱");
		try {
			main = MainScreen.open("10001", "123456").get();
			Wait.until("the update dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("新的曲谱", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			RegisterStub.release("versionCode=1&version=1.0&description=当前发布的版本");
		}
		// The warning toast shown at start when the network is not Wi-Fi.
		assertTrue(ShadowToast.showedToast("当期状态非Wifi 请注意流量情况"));
		Wait.idleFor(500); // onStart asks for the profile again
		List<UserInfo> cached = cache.queryWb();
		// The cache was emptied first, so exactly one row means the profile was stored once even
		// though it was asked for twice.
		assertEquals(1, cached.size());
		assertEquals("10001", cached.get(0).getId());
		assertEquals("李小明", cached.get(0).getUserName());

		TextView title = (TextView) main.findViewById(R.id.tv_title);
		// Each tab click swaps in the fragment with the given tag and changes the top bar.
		main.findViewById(R.id.rbThree).performClick();
		assertShows(main, "FragmentMetronome");
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("节拍器", title.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.ll_search).getVisibility());
		main.findViewById(R.id.rbFour).performClick();
		assertShows(main, "FragmentMusicPaper");
		assertEquals("曲谱", title.getText().toString());
		main.findViewById(R.id.rbSix).performClick();
		assertShows(main, "FragmentMyCenter");
		// The profile tab hides the whole top bar; the home tab shows it again, together with the
		// search box.
		assertEquals(View.GONE, main.findViewById(R.id.layout_top).getVisibility());
		main.findViewById(R.id.rbOne).performClick();
		assertShows(main, "FragmentViewPagerMain");
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_top).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_search).getVisibility());

		main.findViewById(R.id.ll_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.iv_right_icon).performClick();
		// sm is static on MainActivity; the right icon opens its secondary menu.
		assertTrue(MainActivity.sm.isSecondaryMenuShowing());
		Wait.idleFor(500);
		assertTrue(main.findViewById(R.id.main_expand_list).isShown());
		back(main); // closes the menu only
		assertFalse(MainActivity.sm.isMenuShowing());
		Wait.idleFor(500);
		assertFalse(main.findViewById(R.id.main_expand_list).isShown());
		assertFalse(main.isFinishing());

		back(main);
		// The first back press with the menu closed only warns; the second one finishes the
		// screen.
		assertEquals("再按一次退出发条音乐课", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theBadgeCountsUnreadChatMessagesAndFriendRequests() throws Exception {
		MessageManager messages = MessageManager.getInstance(app);
		for (ChartHisBean c : messages.getRecentContactsWithLastMsg()) {
			// Clears the history of each recent contact, so the badge starts from friend requests
			// alone.
			messages.delChatHisWithSb(c.getFrom()); // no chat yet
		}
		// Unread friend requests already stored are counted first, because the badge includes
		// them.
		int requests = unreadRequests();
		MainActivity main = MainScreen.open("10001", "123456").get();
		TextView badge = (TextView) main.findViewById(R.id.notice_paopao);

		Notice request = new Notice();
		request.setNoticeType(Notice.ADD_FRIEND);
		request.setStatus(Notice.UNREAD);
		request.setFrom("10003@im.latte.example");
		NoticeManager.getInstance(app).saveNotice(request);
		// The broadcast makes the screen recount; the short idle lets its receiver run.
		app.sendBroadcast(new Intent("roster.subscribe"));
		Wait.idleFor(100);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// One new unread request raises the count by one.
		assertEquals(String.valueOf(requests + 1), badge.getText().toString());

		// The nanoTime resource gives a sender with no earlier history.
		String from = "10002@im.latte.example/" + System.nanoTime();
		for (String text : new String[] { "你好", "在吗" }) {
			IMMessage msg = new IMMessage();
			msg.setContent(text);
			msg.setMsgType(IMMessage.RECEIVE);
			messages.saveIMMessage(msg, from);
		}
		app.sendBroadcast(new Intent("roster.newmessage"));
		Wait.idleFor(100);
		// Two received messages add two more, e.g. with no earlier requests the badge goes from 1
		// to 3.
		assertEquals(String.valueOf(requests + 3), badge.getText().toString());
		main.findViewById(R.id.rbThree).performClick(); // 节拍器 and back: the badge comes back with 首页
		main.findViewById(R.id.rbOne).performClick();
		// Runs the queued main-looper work, which includes the tab switch.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, badge.getVisibility());

		messages.delChatHisWithSb(from);
		NoticeManager.getInstance(app).updateAddFriendStatus(request.getId(), 0, ""); // answered, as the message centre marks it
		app.sendBroadcast(new Intent("roster.newmessage"));
		Wait.idleFor(100);
		// With the chat and the request cleared, the badge hides only if there were no earlier
		// unread requests.
		assertEquals(requests == 0 ? View.GONE : View.VISIBLE, badge.getVisibility());
	}

	private int unreadRequests() {
		int n = 0;
		for (Notice notice : NoticeManager.getInstance(app).getNoticeListByTypeAndPage(Notice.ADD_FRIEND)) {
			// Counts only ADD_FRIEND notices whose status is UNREAD.
			n += notice.getStatus() == Notice.UNREAD ? 1 : 0;
		}
		return n;
	}

	private static void assertShows(MainActivity main, String tag) {
		// Runs pending main-looper work, including the fragment transaction the click queued.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
		// Fails with the tag as the message if the fragment is missing or not visible.
		assertTrue(tag, page != null && page.isVisible());
	}

	private static void back(MainActivity main) {
		// Only ACTION_DOWN is sent; the screen acts on that event.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
