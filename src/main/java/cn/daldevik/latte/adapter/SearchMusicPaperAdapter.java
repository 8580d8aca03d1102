/*
 * Lists scores from a search. getView inflates a row once, keeps its four text views in a ViewHold
 * tag, and fills the name, category, composer and like count from the Musicscore. Each row is also
 * tagged with its Musicscore so the list's click can read it back.
 */
package cn.daldevik.latte.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.Musicscore;
import cn.daldevik.latte.utils.StringUtil;

/**
 * 搜索结果中的乐谱: one search_yp_item row a score (name, kind, composer, likes). The row carries its
 * Musicscore under tag_search_qp, which the list's click reads back.
 */
public class SearchMusicPaperAdapter extends ListAdapter<Musicscore> {

	public SearchMusicPaperAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Musicscore item = mList.get(position);
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_yp_item, parent, false);
			viewHold = new ViewHold();
			viewHold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHold.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHold.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
			viewHold.tv_zancount = (TextView) convertView.findViewById(R.id.tv_zancount);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if (item != null) {
			viewHold.tv_title.setText(item.getOpernName());
			viewHold.tv_type.setText(item.getOpernCategory());
			viewHold.tv_author.setText(item.getComposer());
			// A blank like count shows "0"; any other value, such as "35", is shown as given.
			viewHold.tv_zancount.setText(StringUtil.isNullWithTrim(item.getPraiseCount()) ? "0" : item.getPraiseCount());
		}
		// Set on every call, for new and recycled rows alike, so the tag follows the current
		// position and is null when the item is.
		convertView.setTag(R.id.tag_search_qp, item);
		return convertView;
	}

	/**
	 * The child views of one row, looked up once when the row is inflated.
	 */
	class ViewHold {
		TextView tv_title;
		TextView tv_type;
		TextView tv_author;
		TextView tv_zancount;
	}
}
