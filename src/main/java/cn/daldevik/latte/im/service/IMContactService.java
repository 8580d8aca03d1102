/*
 * Keeps ContacterManager.contacters in step with the roster on the shared connection, keyed by
 * bare address. It broadcasts each added, updated, deleted or presence-changed contact as a User.
 * In onCreate, subscriptions are switched to manual and both listeners are added before the first
 * available presence is sent. As a result, friend requests that the server sends right after that
 * presence reach subscribeListener; there they are stored as unread ADD_FRIEND notices and
 * broadcast.
 */
package cn.daldevik.latte.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.daldevik.latte.im.manager.ContacterManager;
import cn.daldevik.latte.im.manager.NoticeManager;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.Notice;
import cn.daldevik.latte.im.model.User;
import cn.daldevik.latte.utils.DateUtil;

import java.util.Calendar;
import java.util.Collection;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 联系人服务: keeps ContacterManager.contacters in step with the roster and announces its changes
 * (roster.added / roster.updated / roster.deleted / roster.presence.changed, extra lovesong_user).
 * A friend request (presence subscribe) is stored as a Notice of type ADD_FRIEND and announced
 * with roster.subscribe; the user answers it on the message screen.
 */
public class IMContactService extends Service {

	private XMPPConnection connection;
	private Roster roster;

	@Override
	public void onCreate() {
		super.onCreate();
		connection = XmppConnectionManager.getInstance().getConnection();
		roster = connection.getRoster();
		// In manual mode, Smack does not answer subscribe requests by itself, so every request is
		// left to the user.
		roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		ContacterManager.init(connection);
		roster.addRosterListener(rosterListener);
		// The filter passes every presence; the listener below keeps only the subscribe ones.
		connection.addPacketListener(subscribeListener, new PacketTypeFilter(Presence.class));
		// This is sent last, after both listeners are in place, because automatic presence is
		// turned off in XmppConnectionManager.init.
		connection.sendPacket(new Presence(Presence.Type.available));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		roster.removeRosterListener(rosterListener);
		connection.removePacketListener(subscribeListener);
		super.onDestroy();
	}

	private PacketListener subscribeListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Presence presence = (Presence) packet;
			if (presence.getType() != Presence.Type.subscribe) {
				return;
			}
			// The bare address drops the resource: "u1@server/ft" becomes "u1@server". Requests
			// from any resource therefore name the same contact.
			String from = StringUtils.parseBareAddress(presence.getFrom());
			Notice notice = new Notice();
			notice.setTitle("好友请求");
			notice.setContent(StringUtils.parseName(from) + "请求添加您为好友");
			notice.setFrom(from);
			notice.setNoticeType(Notice.ADD_FRIEND);
			notice.setStatus(Notice.UNREAD);
			notice.setNoticeTime(DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss"));
			// saveNotice sets the notice's id before the broadcast. Receivers therefore get an id
			// they can pass to updateAddFriendStatus.
			NoticeManager.getInstance(IMContactService.this).saveNotice(notice);

			Intent intent = new Intent("roster.subscribe");
			intent.putExtra("roster.subscribe.from", from);
			intent.putExtra("notice", notice);
			sendBroadcast(intent);
		}
	};

	private RosterListener rosterListener = new RosterListener() {

		@Override
		public void entriesAdded(Collection<String> addresses) {
			for (String address : addresses) {
				sendUserBroadcast("roster.added", putContacter(address));
			}
		}

		@Override
		public void entriesUpdated(Collection<String> addresses) {
			for (String address : addresses) {
				sendUserBroadcast("roster.updated", putContacter(address));
			}
		}

		@Override
		public void entriesDeleted(Collection<String> addresses) {
			for (String address : addresses) {
				// When the contact was not in the map, a User holding only the address is sent, so
				// receivers still learn which entry went away.
				User user = ContacterManager.contacters.remove(address);
				if (user == null) {
					user = new User();
					user.setJID(address);
				}
				sendUserBroadcast("roster.deleted", user);
			}
		}

		@Override
		public void presenceChanged(Presence presence) {
			// contacters is keyed by bare address, so the resource is dropped from the sender
			// first.
			String jid = StringUtils.parseBareAddress(presence.getFrom());
			User user = ContacterManager.contacters.get(jid);
			// A presence from an address that is not a known contact is ignored.
			if (user == null) {
				return;
			}
			// roster.getPresence combines all of the contact's resources, so the contact stays
			// available while any one of its resources is online.
			user.setAvailable(roster.getPresence(jid).isAvailable());
			sendUserBroadcast("roster.presence.changed", user);
		}
	};

	private User putContacter(String address) {
		RosterEntry entry = roster.getEntry(address);
		User user;
		// When the roster has no entry for the address, a User with only the address is stored and
		// broadcast.
		if (entry != null) {
			user = ContacterManager.transEntryToUser(entry, roster);
		} else {
			user = new User();
			user.setJID(address);
		}
		// This replaces any earlier User object for the address, so holders of the old object do
		// not see later changes.
		ContacterManager.contacters.put(address, user);
		return user;
	}

	private void sendUserBroadcast(String action, User user) {
		Intent intent = new Intent(action);
		intent.putExtra(User.userKey, user);
		sendBroadcast(intent);
	}
}
