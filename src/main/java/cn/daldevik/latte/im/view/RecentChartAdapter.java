/*
 * Turns chat history entries into list rows. For each entry it takes the user name from the sender
 * JID and finds the User with the same name in users. If none matches, it builds a placeholder
 * User with that JID and the name as display name, so a stranger's row still shows and still
 * carries a User. Message text goes through IMMessage.textOf. The unread badge shows only for
 * counts above zero. Every row gets the listener set through setOnClickListener.
 */
package cn.daldevik.latte.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.model.ChartHisBean;
import cn.daldevik.latte.im.model.IMMessage;
import cn.daldevik.latte.im.model.User;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.FTApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 最近联系人: one row per contact of the chat history with the name and avatar of the user it
 * belongs to (from users, matched by user id; the avatar address is kept in app.sp1), the last
 * message, its time and the unread count. The row's tv_date carries that User as its tag for the
 * click listener.
 */
public class RecentChartAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ChartHisBean> chats;
	private FTApplication app;
	private List<User> users;
	private View.OnClickListener onClickListener;

	public RecentChartAdapter(Context context, List<ChartHisBean> chats, FTApplication app,
			List<User> users) {
		this.inflater = LayoutInflater.from(context);
		this.chats = chats;
		this.app = app;
		this.users = users;
	}

	/**
	 * Rows pick this up the next time getView binds them, so set it before the list first draws.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return chats == null ? 0 : chats.size();
	}

	@Override
	public Object getItem(int position) {
		return chats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recent_chart_item, parent, false);
		}
		ChartHisBean notice = chats.get(position);
		// This one name is both the key for the user lookup and the key of the avatar address in
		// sp1.
		String userId = StringUtil.getUserNameByJid(notice.getFrom());
		User user = findUser(userId);
		// Without a match the row still gets a User, with the raw user name shown as its name.
		if (user == null) {
			user = new User();
			user.setJID(notice.getFrom());
			user.setName(userId);
		}
		((TextView) convertView.findViewById(R.id.username)).setText(user.getName());
		((TextView) convertView.findViewById(R.id.content)).setText(IMMessage.textOf(notice.getContent()));
		TextView date = (TextView) convertView.findViewById(R.id.tv_date);
		date.setText(notice.getNoticeTime());
		// The User goes on tv_date's tag, not on the row's, so a click handler has to look it up
		// through that view.
		date.setTag(user);
		TextView paopao = (TextView) convertView.findViewById(R.id.paopao);
		Integer sum = notice.getNoticeSum();
		// Both branches are needed because rows are reused. For example, a count of 3 shows "3",
		// while null or 0 hides a badge the reused row may still show.
		if (sum != null && sum > 0) {
			paopao.setText(String.valueOf(sum));
			paopao.setVisibility(View.VISIBLE);
		} else {
			paopao.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(app.sp1.getString(userId, null),
				(ImageView) convertView.findViewById(R.id.himg), ImageLoaderSetting.optionsRound);
		// This is set on every bind, so recycled rows also carry the current listener.
		convertView.setOnClickListener(onClickListener);
		return convertView;
	}

	/**
	 * Linear scan in list order: with duplicate names the first match wins, and a null list finds
	 * nothing.
	 */
	private User findUser(String userId) {
		if (users != null) {
			for (User u : users) {
				if (userId.equals(StringUtil.getUserNameByJid(u.getJID()))) {
					return u;
				}
			}
		}
		return null;
	}
}
