/*
 * Feeds an expandable list with one header row per roster group and one child row per user in that
 * group. Each header counts the group's online users: it looks each user up in
 * ContacterManager.contacters by bare address and falls back to the listed user's own flag. Each
 * child row shows the user's name and an avatar, which ImageLoader loads from the address stored
 * in the application's sp1 preferences under the user name taken from the JID. The group list is
 * held by reference and can be swapped with setContacter.
 */
package cn.daldevik.latte.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.manager.ContacterManager;
import cn.daldevik.latte.im.manager.ContacterManager.MRosterGroup;
import cn.daldevik.latte.im.model.User;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.FTApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 通讯录: the contact groups with their users, each group with how many of them are online. A
 * user's avatar is the address the contact lists keep per user id (FTApplication.sp1).
 */
public class ContacterExpandAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MRosterGroup> groups;

	/**
	 * The context is kept so that getChildView can reach the application object and its sp1
	 * preferences.
	 */
	public ContacterExpandAdapter(Context context, List<MRosterGroup> groups) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
	}

	/**
	 * Only the reference changes, so the caller must call notifyDataSetChanged before the list
	 * redraws.
	 */
	public void setContacter(List<MRosterGroup> groups) {
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		// A null list counts as zero groups; the other methods index groups directly, so they are
		// called only for positions this count allows.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose user list is null counts as having no children.
		List<User> users = groups.get(groupPosition).getUsers();
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// There is no null check on getUsers here; this is reached only for childPosition below
		// getChildrenCount, which is 0 for a null list.
		return groups.get(groupPosition).getUsers().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they shift when the data changes, and hasStableIds answers
		// false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups: the first child of every group gets id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled header is refilled below, so every text it shows is set again on each
			// call.
			convertView = inflater.inflate(R.layout.chat_group, parent, false);
		}
		MRosterGroup group = groups.get(groupPosition);
		((TextView) convertView.findViewById(R.id.groupname)).setText(group.getName());
		// Example: a group of three users with two available counts 2, and the header reads "2/3".
		int online = 0;
		for (int i = 0; i < getChildrenCount(groupPosition); i++) {
			online += isOnline((User) getChild(groupPosition, i)) ? 1 : 0;
		}
		((TextView) convertView.findViewById(R.id.onlineno)).setText(online + "/" + getChildrenCount(groupPosition));
		return convertView;
	}

	/** Online as the chat server last said: the contact as IMContactService keeps it, else as listed. */
	private static boolean isOnline(User user) {
		// parseBareAddress drops the resource part, so "name@host/phone" is looked up as
		// "name@host".
		User contact = ContacterManager.contacters.get(StringUtils.parseBareAddress(user.getJID()));
		return contact != null ? contact.isAvailable() : user.isAvailable();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_tongxunlu, parent, false);
		}
		User user = (User) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.username)).setText(user.getName());
		// The cast assumes the application class is FTApplication.
		FTApplication app = (FTApplication) context.getApplicationContext();
		// Yields null when no address is stored under that user name.
		String himg = app.sp1.getString(StringUtil.getUserNameByJid(user.getJID()), null);
		ImageLoader.getInstance().displayImage(himg, (ImageView) convertView.findViewById(R.id.himg),
				ImageLoaderSetting.optionsRound);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
