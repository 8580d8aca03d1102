package cn.daldevik.latte.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.daldevik.latte.im.manager.MessageManager;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.IMMessage;
import cn.daldevik.latte.utils.DateUtil;

import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * 聊天界面的基类: the conversation with the jid in the extra "to". It loads the stored messages,
 * sends new ones over the chat connection (and stores them), and while it is shown reloads on each
 * roster.newmessage (IMChatService has stored the received message) and marks the conversation
 * read.
 */
public abstract class AChatActivity extends Activity {

	/** 最近几条聊天记录 shown on the chat screen; older ones are in ChatHistoryActivity. */
	private static final int PAGE_SIZE = 50;

	protected String to;
	protected Context context;
	private List<IMMessage> message_pool;
	/** How many messages with to are stored, as of the last load or send. */
	private int stored;

	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int before = stored;
			loadMessages();
			if (stored > before) {
				receiveNewMessage(message_pool.get(message_pool.size() - 1));
			}
			refreshMessage(message_pool);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		to = getIntent().getStringExtra("to");
		loadMessages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(newMessageReceiver, new IntentFilter("roster.newmessage"));
		loadMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(newMessageReceiver);
	}

	/** Loads the latest stored messages with to, which are then read. */
	private void loadMessages() {
		MessageManager manager = MessageManager.getInstance(context);
		manager.markRead(to);
		message_pool = manager.getMessageListByFrom(to, 1, PAGE_SIZE);
		stored = manager.getChatCountWithSb(to);
	}

	protected List<IMMessage> getMessages() {
		return message_pool;
	}

	/**
	 * 发送消息 to the contact; it is stored and shown. Fails (throws) when the chat connection is
	 * down.
	 */
	protected void sendMessage(String messageContent) throws Exception {
		Message message = new Message(to, Message.Type.chat);
		message.setBody(messageContent);
		XmppConnectionManager.getInstance().getConnection().sendPacket(message);

		IMMessage newMessage = new IMMessage();
		newMessage.setMsgType(IMMessage.SEND);
		newMessage.setFromSubJid(to);
		newMessage.setContent(messageContent);
		newMessage.setTime(DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss"));
		MessageManager.getInstance(context).saveIMMessage(newMessage, to);
		message_pool.add(newMessage);
		stored++;
		refreshMessage(message_pool);
	}

	/** 关闭键盘 */
	protected void closeInput() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	protected void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** A message from the contact has arrived (already in getMessages()). */
	protected abstract void receiveNewMessage(IMMessage message);

	/** The messages to show have changed. */
	protected abstract void refreshMessage(List<IMMessage> messages);
}
