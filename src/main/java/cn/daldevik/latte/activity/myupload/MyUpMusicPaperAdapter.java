/*
 * Adapter that fills one row view per uploaded music paper with its title, category, composer and
 * praise count. Row views are reused through a holder kept in the view's plain tag, and each bound
 * item is also stored under a separate keyed tag.
 */
package cn.daldevik.latte.activity.myupload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.UploadMusicPaper;

public class MyUpMusicPaperAdapter extends ListAdapter<UploadMusicPaper> {

	public MyUpMusicPaperAdapter(Activity context) {
		super(context);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UploadMusicPaper music = mList.get(position);
		ViewHold viewHold;
		// Rows are inflated and their text views looked up only when no recycled view is passed
		// in; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myupload_yuepu_item, null);
			viewHold = new ViewHold();
			viewHold.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHold.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			viewHold.tv_author = (TextView) convertView
					.findViewById(R.id.tv_author);
			viewHold.tv_zancount = (TextView) convertView
					.findViewById(R.id.tv_zancount);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// A null item leaves the recycled row showing its previous text.
		if (music != null) {
			viewHold.tv_title.setText(music.getOpernName());
			viewHold.tv_type.setText(music.getOpernCategory());
			viewHold.tv_author.setText(music.getComposer());
			viewHold.tv_zancount.setText(music.getPraiseCount());
			// A keyed tag is used so the holder stored in the plain tag is not overwritten.
			convertView.setTag(R.id.tag_myup_yuepu_item, music);
		}
		return convertView;
	}

	class ViewHold {
		TextView tv_title, tv_type, tv_author, tv_zancount;
	}

}
