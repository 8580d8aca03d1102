package cn.daldevik.latte.im.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.ImAccounts;
import cn.daldevik.latte.im.manager.MessageManager;
import cn.daldevik.latte.im.model.ChartHisBean;
import cn.daldevik.latte.im.model.IMMessage;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.im.service.IMChatService;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.utils.StringUtil;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * A message typed on ChatActivity reaches the other user's IMChatService, which stores it unread
 * and sends roster.newmessage.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Test
	public void aSentMessageIsStoredUnreadOnTheOtherSideAndAnnounced() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginConfig sender = ImAccounts.newAccount("a");
		LoginConfig receiver = ImAccounts.newAccount("b");
		String senderJid = StringUtil.getJidByName(sender.getUsername());
		String receiverJid = StringUtil.getJidByName(receiver.getUsername());

		// the receiver's session, with its chat service listening
		XMPPConnection receiverConnection = ImAccounts.login(receiver);
		ServiceController<IMChatService> service = Robolectric.buildService(IMChatService.class).create();
		// then the sender's session (XmppConnectionManager now holds it) and chat screen
		XMPPConnection senderConnection = ImAccounts.login(sender);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("to", receiverJid)).setup().get();
		((EditText) chat.findViewById(R.id.chat_content)).setText("你好");
		chat.findViewById(R.id.chat_sendbtn).performClick();
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_content)).getText().toString());
		assertEquals(1, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());

		Wait.until("roster.newmessage", 10000, () -> announced(app));
		MessageManager messages = MessageManager.getInstance(app);
		List<IMMessage> received = messages.getMessageListByFrom(senderJid, 1, 10);
		assertEquals(1, received.size());
		assertEquals(IMMessage.RECEIVE, received.get(0).getMsgType());
		assertEquals("你好", new org.json.JSONObject(received.get(0).getContent()).getString("msg"));
		ChartHisBean recent = null;
		for (ChartHisBean c : messages.getRecentContactsWithLastMsg()) {
			if (c.getFrom().equals(sender.getUsername() + "@im.latte.example")) {
				recent = c;
			}
		}
		assertEquals(Integer.valueOf(1), recent.getNoticeSum());

		service.destroy();
		senderConnection.disconnect();
		receiverConnection.disconnect();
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
