/*
 * Runs three chat tests against the chat server and the backend: two new accounts exchanging a
 * message through XmppConnectionManager and IMChatService, a backend user chatting with another
 * user's plain client, and a send on a closed connection. The order of logins matters, because
 * each ImAccounts.login replaces the connection XmppConnectionManager holds, and a chat screen
 * built after a login sends as that user. Each test disconnects what it opened, so later tests
 * start without its sessions.
 */
package cn.daldevik.latte.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.ImAccounts;
import cn.daldevik.latte.im.manager.MessageManager;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.ChartHisBean;
import cn.daldevik.latte.im.model.IMMessage;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.im.service.IMChatService;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.utils.StringUtil;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Chatting on ChatActivity: a message typed there reaches the other user's IMChatService, which
 * stores it unread and sends roster.newmessage; the conversation shows both users' avatars from the
 * server and stays in ChatHistoryActivity; a message that cannot be sent stays in the field.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * Password for the backend users RegisterStub creates in the second test.
	 */
	private static final String PASSWORD = "123456";

	@Test
	public void aSentMessageIsStoredUnreadOnTheOtherSideAndAnnounced() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginConfig sender = ImAccounts.newAccount("a");
		LoginConfig receiver = ImAccounts.newAccount("b");
		String senderJid = StringUtil.getJidByName(sender.getUsername());
		String receiverJid = StringUtil.getJidByName(receiver.getUsername());

		// the receiver's session, with its chat service listening
		XMPPConnection receiverConnection = ImAccounts.login(receiver);
		// Created while the manager holds the receiver's connection; the sender's login below
		// replaces that connection.
		ServiceController<IMChatService> service = Robolectric.buildService(IMChatService.class).create();
		// then the sender's session (XmppConnectionManager now holds it) and chat screen
		XMPPConnection senderConnection = ImAccounts.login(sender);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("to", receiverJid)).setup().get();
		((EditText) chat.findViewById(R.id.chat_content)).setText("你好");
		chat.findViewById(R.id.chat_sendbtn).performClick();
		// A sent message clears the field and becomes the list's only row.
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_content)).getText().toString());
		assertEquals(1, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());

		// The store is queried only after this broadcast, which the service sends once it has
		// stored the message.
		Wait.until("roster.newmessage", 10000, () -> announced(app));
		MessageManager messages = MessageManager.getInstance(app);
		List<IMMessage> received = messages.getMessageListByFrom(senderJid, 1, 10);
		assertEquals(1, received.size());
		assertEquals(IMMessage.RECEIVE, received.get(0).getMsgType());
		// The content is stored as the JSON the screen sends, with the text under msg.
		assertEquals("你好", new org.json.JSONObject(received.get(0).getContent()).getString("msg"));
		ChartHisBean recent = null;
		// Recent contacts are keyed by the bare JID (user@domain, no resource), and the last match
		// wins.
		for (ChartHisBean c : messages.getRecentContactsWithLastMsg()) {
			if (c.getFrom().equals(sender.getUsername() + "@im.latte.example")) {
				recent = c;
			}
		}
		// One unread message gives a notice count of 1.
		assertEquals(Integer.valueOf(1), recent.getNoticeSum());

		service.destroy();
		senderConnection.disconnect();
		receiverConnection.disconnect();
	}

	@Test
	public void aConversationShowsBothAvatarsAndTheNameAndStaysInTheHistory() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// newUser makes a fresh backend user, and login returns the value that post takes as its
		// second argument.
		String other = RegisterStub.login(RegisterStub.newUser(PASSWORD), PASSWORD);
		// The keepalive reply carries this user's chat account, its userId and password, which are
		// read below.
		JSONObject otherChat = new JSONObject(RegisterStub.post("/im_account_keepalived.html", other, null));
		// Its own icon makes its avatar differ from the default home_himg, which avatarLoaded
		// checks for.
		RegisterStub.post("/app/ci/userinfo/merge.do", other, "userName=other&icon=u10002.png"); // a picture of its own
		String otherJid = otherChat.getString("userId") + "@im.latte.example/" + XmppConnectionManager.RESOURCE;
		// The app's user is a different new backend user; LoginScreen first closes the chat
		// connections of earlier tests.
		LoginScreen.logIn(RegisterStub.newUser(PASSWORD), PASSWORD);
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		ServiceController<IMChatService> service = Robolectric.buildService(IMChatService.class).create();
		XMPPConnection otherClient = ImAccounts.other(otherChat.getString("userId"), otherChat.getString("password"));
		// The collector is made before the send, so the message cannot arrive unseen.
		PacketCollector heard = otherClient.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("to", otherJid).putExtra("nickName", "小提琴手")).setup().get();
		assertEquals("小提琴手", ((TextView) chat.findViewById(R.id.nav_title_tv)).getText().toString());
		((EditText) chat.findViewById(R.id.chat_content)).setText("你好");
		chat.findViewById(R.id.chat_sendbtn).performClick();
		// Waits up to 10 seconds, then replies to the message's sender, the app user's full JID.
		Message message = (Message) heard.nextResult(10000);
		Message reply = new Message(message.getFrom(), Message.Type.chat);
		// Uses the same JSON shape the screen sends, with msgtype 1.
		reply.setBody("{\"msg\":\"收到\",\"msgtype\":1}");
		otherClient.sendPacket(reply);

		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Row 0 is the sent message and row 1 the reply; each avatar must come from the server,
		// not from the default.
		Wait.until("the reply and both avatars from the server", 10000, () -> list.getAdapter().getCount() == 2
				&& avatarLoaded(list, 0) && avatarLoaded(list, 1));
		assertEquals("收到", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.formclient_row_msg))
				.getText().toString());

		chat.findViewById(R.id.buttonChatHistory).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatHistoryActivity.class.getName(), next.getComponent().getClassName());
		Activity history = Robolectric.buildActivity(ChatHistoryActivity.class, next).setup().get();
		ListView rows = (ListView) history.findViewById(R.id.listViewHistory);
		// The history lists both messages; the first is the app user's own, named 我, and one page
		// holds both, so the page label reads 1/1.
		assertEquals(2, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("我", ((TextView) first.findViewById(R.id.tvHistoryName)).getText().toString());
		assertEquals("你好", ((TextView) first.findViewById(R.id.tvMsgItem)).getText().toString());
		assertEquals("1/1", ((TextView) history.findViewById(R.id.textViewPage)).getText().toString());

		service.destroy();
		otherClient.disconnect();
		// Closes the app user's connection, which the manager holds.
		XmppConnectionManager.getInstance().disconnect();
	}

	@Test
	public void aMessageThatCannotBeSentStaysInTheField() throws Exception {
		LoginConfig sender = ImAccounts.newAccount("a");
		// The manager keeps the sender's connection, now closed, so the send below fails.
		ImAccounts.login(sender).disconnect();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("to", StringUtil.getJidByName("nobody"))).setup().get();
		((EditText) chat.findViewById(R.id.chat_content)).setText("你好");
		chat.findViewById(R.id.chat_sendbtn).performClick();
		assertEquals("信息发送失败", ShadowToast.getTextOfLatestToast());
		assertEquals("你好", ((EditText) chat.findViewById(R.id.chat_content)).getText().toString());
		// A failed send adds no row and leaves the text in the field for another try.
		assertEquals(0, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());
	}

	/** The row's avatar is the user's picture from the server, not the layout's default. */
	private static boolean avatarLoaded(ListView list, int position) {
		ImageView avatar = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.from_head);
		// A drawable loaded from the server has no resource id, so its id differs from the
		// default's.
		return shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.home_himg;
	}

	private static boolean announced(Application app) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("roster.newmessage".equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}
}
