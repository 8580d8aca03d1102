/*
 * Tests the message centre against a live chat server. Another chat client sends messages and
 * friend requests to the new user M, and the test waits until IMContactService has stored each
 * request as a Notice. It then opens MyMessageActivity and reads its rows as text: section headers
 * as their plain text, other rows as their visible texts joined by "|". Answering a request goes
 * through the tap dialog and is checked on the sender's roster or in the presence packets the
 * sender receives. The chat and contact services started at login are destroyed after each test,
 * before the chat connection is dropped.
 */
package cn.daldevik.latte.activity.mymessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.ImAccounts;
import cn.daldevik.latte.im.activity.ChatActivity;
import cn.daldevik.latte.im.manager.NoticeManager;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.im.model.Notice;
import cn.daldevik.latte.im.service.IMChatService;
import cn.daldevik.latte.im.service.IMContactService;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The message centre: the system row, recent chats with their unread count and last message, and
 * friend requests, which are accepted or refused on the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

	private static final String PASSWORD = "123456";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers of the services that logInWithChatServices starts, kept so logOut can destroy
	 * them.
	 */
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@After
	public void logOut() {
		for (ServiceController<?> service : services) {
			service.destroy();
		}
		XmppConnectionManager.getInstance().disconnect();
	}

	@Test
	public void recentChatsShowTheirUnreadCountAndAnAcceptedRequestMakesFriends() throws Exception {
		// S, a student with a chat account, writes twice to the new student M and asks to be friends
		String s = RegisterStub.login(RegisterStub.newUser(PASSWORD), PASSWORD);
		JSONObject sChat = new JSONObject(RegisterStub.post("/im_account_keepalived.html", s, null));
		String sId = sChat.getString("userId");
		String sName = RegisterStub.user(s).getString("userName");
		String m = RegisterStub.newUser(PASSWORD);
		// M's chat address is M's user id followed by the chat domain.
		String mJid = RegisterStub.user(RegisterStub.login(m, PASSWORD)).getString("id") + "@im.latte.example";
		Activity login = logInWithChatServices(m);
		XMPPConnection sClient = ImAccounts.other(sId, sChat.getString("password"));
		for (String text : new String[] { "你好", "在吗" }) {
			// Each message is addressed to M's full address, with the app's resource, as a chat
			// message.
			Message message = new Message(mJid + "/" + XmppConnectionManager.RESOURCE, Message.Type.chat);
			// The message body is a JSON object holding the text under "msg" with msgtype 1.
			message.setBody("{\"msg\":\"" + text + "\",\"msgtype\":1}");
			sClient.sendPacket(message);
		}
		askToBeFriends(sClient, mJid);

		ListView list = openMessages(login);
		List<String> rows = rows(list);
		assertEquals("系统消息", rows.get(0));
		assertTrue(rows.get(1), rows.get(1).contains("系统消息"));
		assertEquals("聊天信息", rows.get(2));
		// The recent chat row shows S's name, the last message "在吗" and an unread count of 2, one
		// for each message sent.
		assertTrue(rows.get(3), rows.get(3).contains(sName) && rows.get(3).contains("在吗") && rows.get(3).contains("|2|"));
		assertEquals("好友请求", rows.get(4));
		assertTrue(rows.get(5), rows.get(5).contains(sId + "请求添加您为好友"));

		// The positive button accepts the request at row 5.
		answer(list, 5, DialogInterface.BUTTON_POSITIVE);
		// Accepting must complete the subscription both ways, which is read from S's roster.
		Wait.until("friends both ways", 10000, () -> {
			RosterEntry mInS = sClient.getRoster().getEntry(mJid);
			return mInS != null && mInS.getType() == RosterPacket.ItemType.both;
		});
		Wait.until("the answered request", 10000, () -> rows(list).get(5).contains("已经同意" + sId + "的好友申请"));

		// a recent chat opens the conversation, named as the server names the user
		list.getAdapter().getView(3, null, list).performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// A recent chat opens the conversation with the full address and resource, unlike a chat
		// opened from the user page.
		assertEquals(sId + "@im.latte.example/" + XmppConnectionManager.RESOURCE, chat.getStringExtra("to"));
		assertEquals(sName, chat.getStringExtra("nickName"));
		sClient.disconnect();
	}

	@Test
	public void aRefusedRequestIsAnsweredAsRefused() throws Exception {
		// R has only a chat account, with no app user behind it, so its name appears in the
		// request text.
		LoginConfig r = ImAccounts.newAccount("r");
		String m = RegisterStub.newUser(PASSWORD);
		String mJid = RegisterStub.user(RegisterStub.login(m, PASSWORD)).getString("id") + "@im.latte.example";
		Activity login = logInWithChatServices(m);
		XMPPConnection rClient = ImAccounts.other(r.getUsername(), r.getPassword());
		// The collector is created before the request is sent, so no answering presence can arrive
		// before it exists.
		PacketCollector answers = rClient.createPacketCollector(new PacketTypeFilter(Presence.class));
		askToBeFriends(rClient, mJid);

		ListView list = openMessages(login);
		// With no chats, the friend request header is row 2 and the request itself is row 3.
		assertEquals("好友请求", rows(list).get(2));
		answer(list, 3, DialogInterface.BUTTON_NEGATIVE);
		Presence answer;
		// Skips other presence packets until the refusal, of type unsubscribed, arrives. Each wait
		// lasts up to 10000 ms.
		do {
			answer = (Presence) answers.nextResult(10000);
		} while (answer != null && answer.getType() != Presence.Type.unsubscribed);
		assertEquals(mJid, answer.getFrom());
		assertTrue(rows(list).get(3).contains("已经拒绝" + r.getUsername() + "的好友申请"));
		rClient.disconnect();
	}

	@Test
	public void aRequestMadeWhileAwayWaitsInTheMessageCentre() throws Exception {
		LoginConfig r = ImAccounts.newAccount("r");
		String m = RegisterStub.newUser(PASSWORD);
		String mJid = RegisterStub.user(RegisterStub.login(m, PASSWORD)).getString("id") + "@im.latte.example";
		XMPPConnection rClient = ImAccounts.other(r.getUsername(), r.getPassword());
		// The request is sent while M is not signed in, so it can only be seen after M logs in.
		request(rClient, mJid); // M is not signed in
		Activity login = logInWithChatServices(m);
		// After login, waits until the request is stored as a Notice.
		keptRequestFrom(rClient);
		List<String> rows = rows(openMessages(login));
		// The request row is found as the row after the "好友请求" header, since the rows before it
		// are not fixed in this test.
		assertTrue(rows.toString(), rows.get(rows.indexOf("好友请求") + 1).contains(r.getUsername() + "请求添加您为好友"));
		// Type none on R's side shows the waiting request was not accepted on its own.
		assertEquals(RosterPacket.ItemType.none, rClient.getRoster().getEntry(mJid).getType()); // not accepted
		rClient.disconnect();
	}

	private Activity logInWithChatServices(String phone) throws Exception {
		Activity login = LoginScreen.logIn(phone, PASSWORD);
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		// Both chat services are created after the login, and the controllers are kept for logOut.
		services.add(Robolectric.buildService(IMChatService.class).create());
		services.add(Robolectric.buildService(IMContactService.class).create());
		return login;
	}

	/** Sends the request and waits until IMContactService has kept it. */
	private void askToBeFriends(XMPPConnection client, String to) throws Exception {
		request(client, to);
		keptRequestFrom(client);
	}

	private static void request(XMPPConnection client, String to) {
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(to);
		client.sendPacket(subscribe);
	}

	private void keptRequestFrom(XMPPConnection client) throws Exception {
		// Strips the resource from the client's full address, so "r@host/res" becomes "r@host",
		// the form a stored notice's sender is compared in.
		String from = client.getUser().replaceFirst("/.*", "");
		Wait.until("the friend request", 10000, () -> {
			// Polls the stored friend request notices until one comes from this client.
			for (Notice notice : NoticeManager.getInstance(app).getNoticeListByTypeAndPage(Notice.ADD_FRIEND)) {
				if (from.equals(notice.getFrom())) {
					return true;
				}
			}
			return false;
		});
	}

	private ListView openMessages(Activity from) throws Exception {
		shadowOf(app).clearNextStartedActivities();
		MyMessageActivity.launch(from);
		Activity screen = Robolectric.buildActivity(MyMessageActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_msg);
		// The adapter is set only once the message sections are built, so a non-null adapter means
		// the rows can be read.
		Wait.until("the message sections", 10000, () -> list.getAdapter() != null);
		return list;
	}

	/** Taps the friend request and answers it in the dialog. */
	private static void answer(ListView list, int position, int button) {
		// Taps the request row, and the latest dialog shown is taken as its answer dialog.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Runs the main-looper tasks the button queued before the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each row's visible texts, joined by "|". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row that is a single TextView is a section header, read as its exact text. Any
			// other row starts with "|" and adds each visible text and a "|" in tree order, so a
			// name "S", a message "在吗" and a count "2" give "|S|在吗|2|".
			rows.add(row instanceof TextView ? ((TextView) row).getText().toString() : texts(row, new StringBuilder("|")).toString());
		}
		return rows;
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		// Hidden texts are left out, so a zero count that is not shown adds nothing.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.append(((TextView) view).getText()).append('|');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}
}
