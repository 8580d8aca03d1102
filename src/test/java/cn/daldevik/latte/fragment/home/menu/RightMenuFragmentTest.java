/*
 * Checks the right-hand contacts menu of the main screen against a real chat session. After
 * signing in it creates IMContactService and waits for the follows and fans groups. It then adds a
 * second account's address to the roster and signs that account in through ImAccounts. The friends
 * group must list the friend, and its header must count it online, go down on disconnect and up on
 * a new sign-in. Contact clicks start the other user's page, and the add button starts the search
 * screen. The helpers read groups and children from the adapter and the online count from group
 * headers on screen.
 */
package cn.daldevik.latte.fragment.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.im.ImAccounts;
import cn.daldevik.latte.im.manager.ContacterManager.MRosterGroup;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.User;
import cn.daldevik.latte.im.service.IMContactService;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.support.MainScreen;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.StartedScreen;
import cn.daldevik.latte.support.Wait;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The contacts menu on the right of the main screen: friends from the chat server, follows and fans. */
@RunWith(RobolectricTestRunner.class)
public class RightMenuFragmentTest {

	/**
	 * The address added to and later removed from the roster.
	 */
	private static final String FRIEND = "20002@im.latte.example"; // signed in by no other test

	@After
	public void forgetTheSession() throws Exception {
		MainScreen.close();
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void theContactsShowFriendsWithTheirOnlineStateFollowsAndFans() throws Exception {
		// The chat password for account 20002, used to sign that account in as the friend.
		String friendPassword = RegisterStub.chatPassword("20002", "123456");
		MainActivity main = MainScreen.open("10001", "123456").get();
		// Only created, and destroyed in the finally block, so the service does not outlive the
		// test.
		ServiceController<IMContactService> contacts = Robolectric.buildService(IMContactService.class).create();
		View menu = main.getSupportFragmentManager().findFragmentById(R.id.right_menu).getView();
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.main_expand_list);
		Wait.until("follows and fans", 10000, () -> names(list, "关注").contains("张晓琴")
				&& names(list, "粉丝").contains("赵小刚"));

		String before = online(list, "我的好友"); // friends earlier tests made, and who of them is online
		// The header reads online/all, so the part before the slash is who was online already:
		// "2/5" gives 2, and null gives 0.
		int others = before == null ? 0 : Integer.parseInt(before.split("/")[0]);
		XMPPConnection friend = ImAccounts.other("20002", friendPassword);
		Roster roster = XmppConnectionManager.getInstance().getConnection().getRoster();
		roster.createEntry(FRIEND, "陈明远", null); // 陈明远 takes the request at once
		// The finally block removes the roster entry and destroys the service even when a wait
		// fails, so later runs start with the same friends.
		try {
			// The friend counts as online once the header shows one more online than before.
			Wait.until("the friend, online", 15000, () -> names(list, "我的好友").contains("陈明远")
					&& shows(list, others + 1) && names(list, "关注").contains("张晓琴"));
			clickContact(list, "我的好友", names(list, "我的好友").indexOf("陈明远"));
			assertEquals("OthersCenterActivity user_id=20002", StartedScreen.next());
			clickContact(list, "关注", names(list, "关注").indexOf("张晓琴"));
			assertEquals("OthersCenterActivity user_id=20001", StartedScreen.next());

			friend.disconnect();
			// After the disconnect the header must fall back to the earlier online count.
			Wait.until("the friend, offline", 15000, () -> shows(list, others));
			// A new connection for the same account must raise the count again.
			friend = ImAccounts.other("20002", friendPassword);
			Wait.until("the friend, online again", 15000, () -> shows(list, others + 1));
			friend.disconnect();
		} finally {
			contacts.destroy();
			roster.removeEntry(roster.getEntry(FRIEND));
		}

		menu.findViewById(R.id.iv_im_addsetting).performClick();
		assertEquals("SearchActivity imActionFlag=im", StartedScreen.next());
	}

	/**
	 * Index of the group with this name in the adapter, or -1 when there is none.
	 */
	private static int group(ExpandableListView list, String name) {
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			if (name.equals(((MRosterGroup) list.getExpandableListAdapter().getGroup(g)).getName())) {
				return g;
			}
		}
		return -1;
	}

	private static List<String> names(ExpandableListView list, String name) {
		List<String> names = new ArrayList<String>();
		int g = group(list, name);
		// A missing group gives an empty list, since g >= 0 ends the loop at once.
		for (int c = 0; g >= 0 && c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
			names.add(((User) list.getExpandableListAdapter().getChild(g, c)).getName());
		}
		return names;
	}

	/** The group's "online/all" as its header on the screen shows it. */
	private static String online(ExpandableListView list, String name) {
		// Walks only the views laid out now, so a header that is not on screen reads as null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView group = (TextView) list.getChildAt(i).findViewById(R.id.groupname);
			if (group != null && name.equals(group.getText().toString())) {
				return ((TextView) list.getChildAt(i).findViewById(R.id.onlineno)).getText().toString();
			}
		}
		return null;
	}

	/** Whether 我的好友's header shows this many of its friends online. */
	private static boolean shows(ExpandableListView list, int online) {
		// Compares with the header's text: 3 online among 4 listed friends must read "3/4".
		return (online + "/" + names(list, "我的好友").size()).equals(online(list, "我的好友"));
	}

	private static void clickContact(ExpandableListView list, String name, int c) {
		int g = group(list, name);
		assertTrue(name, g >= 0);
		// The group must be expanded for its child to have a flat list position.
		list.expandGroup(g);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		View row = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
		// The row view comes fresh from the adapter; performItemClick runs the list's click
		// listener with the child's flat position and id.
		list.performItemClick(row, flat, list.getExpandableListAdapter().getChildId(g, c));
	}
}
