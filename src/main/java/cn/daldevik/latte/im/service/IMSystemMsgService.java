/*
 * Listens on the shared connection for messages whose sender is exactly the server's service name
 * and that have a body. Each one is stored as an unread SYS_MSG notice, and the notice is then
 * broadcast with action_sys_msg.
 */
package cn.daldevik.latte.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.daldevik.latte.im.manager.NoticeManager;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.Notice;
import cn.daldevik.latte.utils.DateUtil;

import java.util.Calendar;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 系统消息服务: a message the server itself sends (from the service name, not from a user, e.g. an
 * announcement) is stored as a Notice of type SYS_MSG and announced with action_sys_msg.
 */
public class IMSystemMsgService extends Service {

	private XMPPConnection connection;

	@Override
	public void onCreate() {
		super.onCreate();
		connection = XmppConnectionManager.getInstance().getConnection();
		connection.addPacketListener(sysMsgListener, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				// The sender has to equal the service name exactly; a sender carrying a user name
				// or a resource does not pass. Any message type passes.
				return packet instanceof Message && connection.getServiceName().equals(packet.getFrom());
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		connection.removePacketListener(sysMsgListener);
		super.onDestroy();
	}

	private PacketListener sysMsgListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			// Messages without a body are neither stored nor announced.
			if (message.getBody() == null) {
				return;
			}
			Notice notice = new Notice();
			// A message without a subject gets the fixed title 系统消息.
			notice.setTitle(message.getSubject() != null ? message.getSubject() : "系统消息");
			notice.setContent(message.getBody());
			notice.setFrom(message.getFrom());
			notice.setNoticeType(Notice.SYS_MSG);
			notice.setStatus(Notice.UNREAD);
			notice.setNoticeTime(DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss"));
			// Saving first gives the notice its row id, so the broadcast notice already carries
			// that id.
			NoticeManager.getInstance(IMSystemMsgService.this).saveNotice(notice);

			Intent intent = new Intent("action_sys_msg");
			intent.putExtra("notice", notice);
			sendBroadcast(intent);
		}
	};
}
