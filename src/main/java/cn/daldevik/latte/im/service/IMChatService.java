/*
 * Listens on the shared connection for chat-type messages that have a body. It stores each one as
 * a received IMMessage and broadcasts its stored id. It then posts one notification per contact,
 * and tapping it opens ChatActivity with that sender. The connection has to exist before the
 * service is created, because onCreate adds the listener to it at once. The cancelNotification
 * broadcast clears the posted notifications.
 */
package cn.daldevik.latte.im.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.activity.ChatActivity;
import cn.daldevik.latte.im.manager.MessageManager;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.IMMessage;
import cn.daldevik.latte.utils.DateUtil;

import java.util.Calendar;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天服务: receives the one-to-one chat messages, stores them (MessageManager, unread), announces
 * them (roster.newmessage, noticeId = the stored message's id) and shows a notification that
 * opens the chat. cancelNotification (the message list screen) removes the notifications.
 */
public class IMChatService extends Service {

	private static final String CHANNEL_ID = "im_chat";

	private XMPPConnection connection;
	private NotificationManager notificationManager;

	/**
	 * cancelAll removes every notification this app has posted through the NotificationManager,
	 * not only the one for a single contact.
	 */
	private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notificationManager.cancelAll();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O on, a notification has to name an existing channel, so the channel is
		// created before any message can arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.new_message), NotificationManager.IMPORTANCE_DEFAULT));
		}
		registerReceiver(cancelReceiver, new IntentFilter("cancelNotification"));
		connection = XmppConnectionManager.getInstance().getConnection();
		// Only messages of type chat reach pListener; groupchat and normal messages are not
		// handled here.
		connection.addPacketListener(pListener, new MessageTypeFilter(Message.Type.chat));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		connection.removePacketListener(pListener);
		unregisterReceiver(cancelReceiver);
		super.onDestroy();
	}

	private PacketListener pListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			// Messages without a body, such as chat-state packets, are neither stored nor
			// announced.
			if (message.getBody() == null) {
				return;
			}
			IMMessage msg = new IMMessage();
			msg.setContent(message.getBody());
			msg.setMsgType(IMMessage.RECEIVE);
			// The full sender address is kept, including its resource.
			msg.setFromSubJid(message.getFrom());
			msg.setTime(DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss"));
			long id = MessageManager.getInstance(IMChatService.this).saveIMMessage(msg, message.getFrom());

			Intent intent = new Intent("roster.newmessage");
			// The id returned by saveIMMessage is sent as text, so receivers can find the stored
			// message.
			intent.putExtra("noticeId", String.valueOf(id));
			sendBroadcast(intent);
			notifyNewMessage(message.getFrom(), message.getBody());
		}
	};

	private void notifyNewMessage(String from, String body) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("to", from);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the sender as the request code gives each sender its own PendingIntent.
		// FLAG_UPDATE_CURRENT then refreshes only that sender's "to" extra and leaves other
		// senders' pending intents alone.
		PendingIntent contentIntent = PendingIntent.getActivity(this, from.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(StringUtils.parseName(from))
				.setContentText(IMMessage.textOf(body))
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		// The id is the hash of the bare address, so a new message from the same contact replaces
		// the earlier notification instead of adding another one.
		notificationManager.notify(StringUtils.parseBareAddress(from).hashCode(), builder.build());
	}
}
