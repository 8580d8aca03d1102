/*
 * Renders video comments in the found_detail_comment_item layout, reusing recycled rows through a
 * ViewHold kept in the row tag. Each row shows the commentator, the content with a reply prefix
 * when a reply target is named, an avatar loaded from a fixed logo base URL, and the creation
 * time.
 */
package cn.daldevik.latte.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.MtVideoCommentEntity;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.utils.StringUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FoundCommentAdapter extends ListAdapter<MtVideoCommentEntity> {

	/** 初始化 */
	public FoundCommentAdapter(Activity context) {
		super(context);
	}

	/**
	 * 获取列表项
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is a local variable here, created on inflate or read back from the tag.
		final MtVideoCommentEntity item = mList.get(position);
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.found_detail_comment_item, null);
			viewHold = new ViewHold();
			viewHold.tv_comment_name = (TextView) convertView.findViewById(R.id.tv_comment_name);
			viewHold.tv_comment_date = (TextView) convertView.findViewById(R.id.tv_comment_date);
			viewHold.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			viewHold.iv_comment_head = (ImageView) convertView.findViewById(R.id.iv_comment_head);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if (item != null) {
			viewHold.tv_comment_name.setText(item.getCommentator());// 评价人
			String replyName = item.getReplyCommentator();
			// With a reply target, the text reads 回复 plus the name, a colon and the content: name
			// A and content hi give 回复A:hi. A blank or whitespace-only name shows the content
			// alone.
			if (StringUtil.isNullWithTrim(replyName)) {
				viewHold.tv_comment_content.setText(item.getContent());
			} else {
				viewHold.tv_comment_content.setText("回复" + replyName + ":" + item.getContent());
			}
			ImageLoader.getInstance().displayImage("http://dss.media-host.example/logo/" + item.getCommentatorIcon(), viewHold.iv_comment_head, ImageLoaderSetting.options_yc, ImageLoaderSetting.Animate);
			// createdDate must be a numeric epoch-millisecond string, or Long.parseLong throws. It
			// is formatted in the device's default time zone, so 0 shows 1970-01-01 00:00:00 under
			// UTC.
			Date d = new Date(Long.parseLong(item.getCreatedDate()));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateStr = formatter.format(d);
			viewHold.tv_comment_date.setText(dateStr);

			// The keyed tag keeps the comment beside the holder and is set only for non-null
			// items.
			convertView.setTag(R.id.tag_hotyuanc_plitem, item);
		}
		return convertView;
	}

	class ViewHold {
		TextView tv_comment_name;
		TextView tv_comment_date;
		TextView tv_comment_content;
		ImageView iv_comment_head;
	}

}
