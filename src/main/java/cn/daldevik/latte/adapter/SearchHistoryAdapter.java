package cn.daldevik.latte.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.History;
import cn.daldevik.latte.utils.DateUtil;
import cn.daldevik.latte.utils.StringUtil;

/**
 * 搜索历史: one search_lishi_item row a past search, its words and when it was made. The row carries
 * its History under tag_search_lishi_item, which the list's click reads back.
 */
public class SearchHistoryAdapter extends ListAdapter<History> {

	public SearchHistoryAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final History item = mList.get(position);
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_lishi_item, parent, false);
			viewHold = new ViewHold();
			viewHold.tvHistoryName = (TextView) convertView.findViewById(R.id.tvHistoryName);
			viewHold.tvHistoryTime = (TextView) convertView.findViewById(R.id.tvHistoryTime);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if (item != null) {
			viewHold.tvHistoryName.setText(item.getNr());
			// The date is stored as epoch milliseconds in text.
			if (!StringUtil.isNullWithTrim(item.getDate())) {
				viewHold.tvHistoryTime.setText(DateUtil.getMonthMinute(Long.parseLong(item.getDate())));
			} else {
				viewHold.tvHistoryTime.setText("");
			}
		}
		convertView.setTag(R.id.tag_search_lishi_item, item);
		return convertView;
	}

	class ViewHold {
		TextView tvHistoryName;
		TextView tvHistoryTime;
	}
}
