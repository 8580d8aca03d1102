package cn.daldevik.latte.im.manager;

import android.util.Log;

import cn.daldevik.latte.im.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 联系人管理: the roster as Users (contacters, keyed by bare jid), the roster groups, and the class
 * room the user has joined.
 */
public class ContacterManager {

	private static final String TAG = "ContacterManager";

	/** 所有好友, keyed by bare jid. */
	public static Map<String, User> contacters = new HashMap<String, User>();

	private static MultiUserChat muc;

	/** Loads every roster entry into contacters. */
	public static void init(XMPPConnection connection) {
		Map<String, User> users = new HashMap<String, User>();
		Roster roster = connection.getRoster();
		for (RosterEntry entry : roster.getEntries()) {
			users.put(entry.getUser(), transEntryToUser(entry, roster));
		}
		contacters = users;
	}

	/** The roster's groups, then "所有好友" with every contact. */
	public static List<MRosterGroup> getGroups(Roster roster) {
		List<MRosterGroup> groups = new ArrayList<MRosterGroup>();
		for (RosterGroup group : roster.getGroups()) {
			groups.add(new MRosterGroup(group.getName(), toUsers(group.getEntries(), roster)));
		}
		groups.add(new MRosterGroup("所有好友", toUsers(roster.getEntries(), roster)));
		return groups;
	}

	private static List<User> toUsers(Collection<RosterEntry> entries, Roster roster) {
		List<User> users = new ArrayList<User>();
		for (RosterEntry entry : entries) {
			users.add(transEntryToUser(entry, roster));
		}
		return users;
	}

	public static User transEntryToUser(RosterEntry entry, Roster roster) {
		User user = new User();
		user.setJID(entry.getUser());
		user.setName(entry.getName() != null ? entry.getName() : StringUtils.parseName(entry.getUser()));
		if (!entry.getGroups().isEmpty()) {
			user.setGroupName(entry.getGroups().iterator().next().getName());
		}
		Presence presence = roster.getPresence(entry.getUser());
		user.setAvailable(presence.isAvailable());
		return user;
	}

	/**
	 * 加入房间 roomName on the server's conference service with this nickname. Earlier messages of the
	 * room are not replayed (a class's old "class over" message would end a new class). Null when
	 * the join fails.
	 */
	public static MultiUserChat joinRoom(String user, String password, String roomName,
			XMPPConnection connection) {
		try {
			MultiUserChat chat = new MultiUserChat(connection,
					roomName + "@conference." + connection.getServiceName());
			DiscussionHistory history = new DiscussionHistory();
			history.setMaxStanzas(0);
			chat.join(user, password, history, SmackConfiguration.getPacketReplyTimeout());
			return chat;
		} catch (Exception e) {
			Log.e(TAG, "joinRoom " + roomName + " failed", e);
			return null;
		}
	}

	public static MultiUserChat getMuc() {
		return muc;
	}

	public static void setMuc(MultiUserChat muc) {
		ContacterManager.muc = muc;
	}

	/** 分组: a named list of contacts. */
	public static class MRosterGroup {
		private String name;
		private List<User> users;

		public MRosterGroup(String name, List<User> users) {
			this.name = name;
			this.users = users;
		}

		public String getName() {
			return name;
		}

		public List<User> getUsers() {
			return users;
		}
	}
}
