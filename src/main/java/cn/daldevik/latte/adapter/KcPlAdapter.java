/*
 * Shows course comments as list rows. getView reuses each row through a ViewHold tag and sets the
 * commentator, date and text. It loads the commentator's picture from BaseRequest.IMG_USERINFO
 * plus the icon name and rebuilds the reply area on every call. Replies are plain TextViews added
 * in code, one per CourseCommentDetails.
 */
package cn.daldevik.latte.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.CourseCommentDetails;
import cn.daldevik.latte.entity.Discuss;
import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.utils.ImageLoaderSetting;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 课程评论: one oto_pinglun row a comment, with the commentator's picture and name, the date, the
 * text and, below it, the replies ("名字：内容").
 */
public class KcPlAdapter extends ListAdapter<Discuss> {

	public KcPlAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Discuss item = mList.get(position);
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.oto_pinglun, parent, false);
			viewHold = new ViewHold();
			viewHold.iv_commentatorIcon = (ImageView) convertView.findViewById(R.id.iv_commentatorIcon);
			viewHold.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			viewHold.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHold.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHold.layout_pl = (LinearLayout) convertView.findViewById(R.id.layout_pl);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if (item != null) {
			viewHold.tv_username.setText(item.getCommentator());// 评论人
			// createdDate comes from the backend already as "yyyy-MM-dd HH:mm".
			viewHold.tv_date.setText(item.getCreatedDate());
			viewHold.tv_content.setText(item.getContent());
			ImageLoader.getInstance().displayImage(BaseRequest.IMG_USERINFO + item.getCommentatorIcon(),
					viewHold.iv_commentatorIcon, ImageLoaderSetting.options_yc, ImageLoaderSetting.Animate);
			// 回复
			viewHold.layout_pl.removeAllViews();
			// The old reply views are removed first because a recycled row still holds the replies
			// of the comment it showed before. Without this step those replies would pile up under
			// the new comment.
			List<CourseCommentDetails> details = item.getCourseCommentDetails();
			if (details != null && details.size() > 0) {
				for (CourseCommentDetails d : details) {
					TextView tv = new TextView(mContext);
					// Each reply is grey 13sp text. For example, a comment with two replies gets
					// two TextViews, each of the form "名字：内容".
					tv.setTextColor(0xFF666666);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					tv.setText(d.getCommentator() + "：" + d.getContent());
					viewHold.layout_pl.addView(tv);
				}
				viewHold.layout_pl.setVisibility(View.VISIBLE);
			} else {
				// With no replies the whole area is hidden, so an empty container leaves no gap
				// under the comment.
				viewHold.layout_pl.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views; layout_pl is the container the reply TextViews are added to.
	 */
	class ViewHold {
		ImageView iv_commentatorIcon;
		TextView tv_username;
		TextView tv_date;
		TextView tv_content;
		LinearLayout layout_pl;
	}
}
