/*
 * Builds list rows for collected scores, binding only the title and category text of each item. A
 * new row has its text views looked up once and cached in a ViewHold stored as the row's plain
 * tag, and a recycled row reuses that holder. The bound item is stored under a keyed tag so it can
 * be read back from the row.
 */
package cn.daldevik.latte.activity.mycollect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.CollectYuePu;

public class MusicPaperAdapter extends ListAdapter<CollectYuePu> {

	public MusicPaperAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row's item is taken by position from the list held by ListAdapter.
		final CollectYuePu item = (CollectYuePu) mList.get(position);

		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mycoll_yuepu_item, null);

			viewHold = new ViewHold();
			viewHold.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHold.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHold.tv_author = (TextView) convertView
					.findViewById(R.id.tv_author);
			viewHold.tv_zancount = (TextView) convertView
					.findViewById(R.id.tv_zancount);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// A null item leaves a recycled row showing its previous title and category.
		if (item != null) {
			viewHold.tv_title.setText(item.getOpernName());
			viewHold.tv_type.setText(item.getOpernCategory());
			// This keyed tag is separate from the plain tag holding the ViewHold.
			convertView.setTag(R.id.tag_mycollect_yuepu, item);
		}
		return convertView;
	}

	/**
	 * Caches the text views of one inflated row.
	 */
	class ViewHold {

		TextView tv_title, tv_author, tv_type;
		TextView tv_zancount;
	}

}
