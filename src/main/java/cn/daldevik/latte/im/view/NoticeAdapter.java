/*
 * Backs a plain list with one row per Notice, filling the title, content and time views of the
 * my_notice_item layout. Rows are recycled and refilled on each call. Each row carries its Notice
 * as its tag.
 */
package cn.daldevik.latte.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.model.Notice;

import java.util.List;

/**
 * 好友请求 / 系统消息: one row per notice with its title, text and time.
 */
public class NoticeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Notice> noticeList;

	public NoticeAdapter(Context context, List<Notice> noticeList) {
		this.inflater = LayoutInflater.from(context);
		this.noticeList = noticeList;
	}

	/**
	 * Only the reference changes; notifyDataSetChanged is still needed for the rows to update.
	 */
	public void setNoticeList(List<Notice> noticeList) {
		this.noticeList = noticeList;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return noticeList == null ? 0 : noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_notice_item, parent, false);
		}
		Notice notice = noticeList.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(notice.getTitle());
		((TextView) convertView.findViewById(R.id.content)).setText(notice.getContent());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(notice.getNoticeTime());
		// The tag lets an item click handler read the Notice back from the row view without going
		// through the position.
		convertView.setTag(notice);
		return convertView;
	}
}
