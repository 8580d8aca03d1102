/*
 * Tests another user's page in two cases. For a lecturer, the test checks the profile and course
 * list, then the follow button, which must toggle both the follow state on the server and the fan
 * count on the page. For a student who follows the new user, the test follows back and adds a
 * friend. It then checks the roster on both sides: A's through ContacterManager and B's through a
 * separate chat client. Finally, on a fresh open, the page shows the two as friends and starts a
 * chat. open clears the start queue before each launch so the intent it takes is the page's own.
 */
package cn.daldevik.latte.activity.myhomepage;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.mysubject.opencl.OpDetailNoBuyActivity;
import cn.daldevik.latte.im.ImAccounts;
import cn.daldevik.latte.im.manager.ContacterManager;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.service.IMContactService;
import cn.daldevik.latte.support.ListRows;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.XListView;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Another user's page: the profile with their courses, following and unfollowing (judgestatus
 * decides), following back, and adding a friend, which puts each in the other's chat roster.
 */
@RunWith(RobolectricTestRunner.class)
public class OthersCenterActivityTest {

	private static final String PASSWORD = "123456";
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void logOut() {
		XmppConnectionManager.getInstance().disconnect();
		// ContacterManager.contacters is static, so it is cleared after each test to keep one
		// test's roster out of the next.
		ContacterManager.contacters.clear();
	}

	@Test
	public void aLecturersPageShowsTheirCoursesAndTheFollowButtonTogglesOnTheServer() throws Exception {
		String phone = RegisterStub.newUser(PASSWORD);
		Activity login = LoginScreen.logIn(phone, PASSWORD);
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		OthersCenterActivity page = open(login, "20001");
		// The lecturer "20001" has four course rows.
		Wait.until("the lecturer's courses", 10000, () -> ListRows.count(courses(page)) == 4);
		assertEquals("张晓琴", text(page, R.id.tv_name));
		assertEquals("钢琴教师，十年教龄", text(page, R.id.tv_qianming));
		// Keeps the fan count from before the follow, so the follow can be checked as that number
		// plus one and the unfollow as that number again.
		String fans = text(page, R.id.tv_fans);

		// The follow state is fetched after the page is set up, so the test waits for "加关注" before
		// tapping.
		Wait.until("the follow state", 10000, () -> "加关注".equals(text(page, R.id.tv_gz)));
		page.findViewById(R.id.layout_gz).performClick();
		Wait.until("followed", 10000, () -> "已关注".equals(text(page, R.id.tv_gz))
				&& String.valueOf(Integer.parseInt(fans) + 1).equals(text(page, R.id.tv_fans)));
		// Code 1: this user now follows the lecturer.
		assertEquals("1", judge(phone, "20001"));
		page.findViewById(R.id.layout_gz).performClick();
		Wait.until("unfollowed", 10000, () -> "加关注".equals(text(page, R.id.tv_gz)) && fans.equals(text(page, R.id.tv_fans)));
		assertEquals("0", judge(phone, "20001"));

		// a course opens its page; the profile above the list is no course
		XListView list = courses(page);
		ListAdapter rows = list.getAdapter();
		shadowOf(app).clearNextStartedActivities();
		// Clicking position 1, the profile rather than a course, must start nothing.
		list.performItemClick(rows.getView(1, null, list), 1, 1);
		assertNull(shadowOf(app).getNextStartedActivity());
		// Taps every course row between the header and footer views.
		for (int i = list.getHeaderViewsCount(); i < rows.getCount() - list.getFooterViewsCount(); i++) {
			list.performItemClick(rows.getView(i, null, list), i, i);
		}
		boolean live = false;
		// Drains every queued start. The test passes if at least one of them opened the live
		// course detail, OpDetailNoBuyActivity.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			live |= OpDetailNoBuyActivity.class.getName().equals(next.getComponent().getClassName());
		}
		assertTrue("the live course opens", live);
	}

	@Test
	public void followingBackAndAddingAFriendPutEachInTheOthersRosterAndTheChatOpens() throws Exception {
		// B, a student with a chat account, follows the new student A
		String b = RegisterStub.login(RegisterStub.newUser(PASSWORD), PASSWORD);
		// This call returns B's chat account, whose userId and password serve below as B's page id
		// and chat login.
		JSONObject bChat = new JSONObject(RegisterStub.post("/im_account_keepalived.html", b, null));
		String bId = bChat.getString("userId");
		String bName = RegisterStub.user(b).getString("userName");
		String a = RegisterStub.newUser(PASSWORD);
		String aId = RegisterStub.user(RegisterStub.login(a, PASSWORD)).getString("id");
		// B follows A, so A's page for B offers to follow back, and following back makes the
		// relation mutual.
		RegisterStub.post("/app/sn/focusinfo/add.do", b, "id=" + aId);

		Activity login = LoginScreen.logIn(a, PASSWORD);
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		// The contact service is created for this test and destroyed at its end.
		ServiceController<IMContactService> contacts = Robolectric.buildService(IMContactService.class).create();
		OthersCenterActivity page = open(login, bId);
		Wait.until("B follows A", 10000, () -> "加关注".equals(text(page, R.id.tv_gz)) && bName.equals(text(page, R.id.tv_name)));
		page.findViewById(R.id.layout_gz).performClick();
		Wait.until("following back", 10000, () -> "互相关注".equals(text(page, R.id.tv_gz)));
		// Code 3: A and B now follow each other.
		assertEquals("3", judge(a, bId));

		assertEquals("加好友", text(page, R.id.tv_hy));
		page.findViewById(R.id.layout_hy).performClick();
		Wait.until("friends", 10000, () -> "聊天".equals(text(page, R.id.tv_hy)));
		// A chat address is the user id followed by the chat domain.
		String bJid = bId + "@im.latte.example";
		Wait.until("B in A's roster", 10000, () -> ContacterManager.contacters.containsKey(bJid));
		XMPPConnection bClient = ImAccounts.other(bId, bChat.getString("password"));
		RosterEntry aInB = bClient.getRoster().getEntry(aId + "@im.latte.example");
		assertNotNull("A in B's roster", aInB);
		// Type both means each side of the subscription is in place.
		assertEquals(RosterPacket.ItemType.both, aInB.getType());
		bClient.disconnect();

		// opened again, the page shows them as friends and opens the chat
		OthersCenterActivity again = open(login, bId);
		Wait.until("the profile", 10000, () -> bName.equals(text(again, R.id.tv_name)));
		assertEquals("聊天", text(again, R.id.tv_hy));
		// When the two are already friends, imageView1 is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.imageView1).getVisibility());
		again.findViewById(R.id.layout_hy).performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals("cn.daldevik.latte.im.activity.ChatActivity", chat.getComponent().getClassName());
		// The chat is opened for B's bare address, with the "to" extra carrying no resource.
		assertEquals(bJid, chat.getStringExtra("to"));
		assertEquals(bName, chat.getStringExtra("nickName"));
		contacts.destroy();
	}

	private OthersCenterActivity open(Activity from, String id) {
		// Clears queued starts first, so the intent taken after launch is the one for this page.
		shadowOf(app).clearNextStartedActivities();
		OthersCenterActivity.launch(from, id);
		return Robolectric.buildActivity(OthersCenterActivity.class, shadowOf(app).getNextStartedActivity()).setup()
				.get();
	}

	/** judgestatus.do for the user with this phone about the other: 0 none, 1 follows, 2 followed, 3 both. */
	private static String judge(String phone, String other) throws Exception {
		// Logs in again on each call and passes the fresh cookie to judgestatus.do.
		return new JSONObject(RegisterStub.post("/app/sn/focusinfo/judgestatus.do", RegisterStub.login(phone, PASSWORD),
				"id=" + other)).getString("result");
	}

	private static XListView courses(Activity page) {
		return (XListView) page.findViewById(R.id.lv_subject);
	}
}
