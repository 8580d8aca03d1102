/*
 * Builds one list row per VideoMtEntity: getView inflates the row once, keeps its child views in a
 * ViewHold stored as the view tag, then fills title, author, formatted date, counts and cover on
 * each call. The image loader, its display options and the first-display listener are passed in by
 * the caller, so the screen that owns the list decides caching and fade-in. The row stays
 * clickable as a whole because the cover's container and play button are made non-clickable when
 * the row is first built.
 */
package cn.daldevik.latte.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.VideoMtEntity;
import cn.daldevik.latte.utils.AnimateFirstDisplayListener;
import cn.daldevik.latte.utils.DateUtil;
import cn.daldevik.latte.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 视频列表 (search results): one hotyuanc_item row a video, with its author, date, cover and counts.
 * The row carries its VideoMtEntity under tag_hotyuanc_item; a tap anywhere on the row, cover
 * included, goes to the list's item click.
 */
public class FoundListVideoAdapter extends ListAdapter<VideoMtEntity> {

	/**
	 * Supplied by the caller; every cover in this list loads through it.
	 */
	private ImageLoader imageloader;
	private DisplayImageOptions options;// 本地缓存配置
	/**
	 * Passed to each displayImage call so a cover can animate the first time it appears.
	 */
	private AnimateFirstDisplayListener animateFirstDisplayListener;

	public FoundListVideoAdapter(Activity context, ImageLoader imageloader, DisplayImageOptions options,
			AnimateFirstDisplayListener animateFirstDisplayListener) {
		super(context);
		this.imageloader = imageloader;
		this.options = options;
		this.animateFirstDisplayListener = animateFirstDisplayListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VideoMtEntity item = mList.get(position);
		ViewHold viewHold;
		// A null convertView means the list has no recycled row to hand back, so the layout is
		// inflated and its views are looked up once; a recycled row reuses the ViewHold from its
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hotyuanc_item, parent, false);
			viewHold = new ViewHold();
			viewHold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHold.tv_user_info_date = (TextView) convertView.findViewById(R.id.tv_user_info_date);
			viewHold.tv_play_count = (TextView) convertView.findViewById(R.id.tv_play_count);
			viewHold.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
			viewHold.tv_play_zan_count = (TextView) convertView.findViewById(R.id.tv_play_zan_count);
			viewHold.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			// The cover and its play button must not take the tap from the row.
			RelativeLayout rl_video_bg = (RelativeLayout) convertView.findViewById(R.id.rl_video_bg);
			rl_video_bg.setClickable(false);
			ImageButton iv_play = (ImageButton) convertView.findViewById(R.id.iv_play);
			iv_play.setClickable(false);
			// Also made non-focusable, because a focusable button inside a ListView row stops the
			// row's own item click from firing.
			iv_play.setFocusable(false);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if (item != null) {
			viewHold.tv_title.setText(item.getVideoTitle());// 标题
			viewHold.tv_name.setText(item.getUserName());// 作者
			// createdDate is epoch milliseconds as text.
			if (!StringUtil.isNullWithTrim(item.getCreatedDate())) {
				viewHold.tv_user_info_date.setText(DateUtil.getMonthMinute(Long.parseLong(item.getCreatedDate())));
			} else {
				viewHold.tv_user_info_date.setText("");
			}
			// Blank play, comment and like counts all fall back to "0"; a comment count of "12"
			// reads "12条评论", and a blank one reads "0条评论".
			viewHold.tv_play_count.setText(StringUtil.isNullWithTrim(item.getVisits()) ? "0" : item.getVisits());// 浏览量
			viewHold.tv_comment_count.setText(
					(StringUtil.isNullWithTrim(item.getCommentCount()) ? "0" : item.getCommentCount()) + "条评论");
			viewHold.tv_play_zan_count.setText(
					StringUtil.isNullWithTrim(item.getPraiseCount()) ? "0" : item.getPraiseCount());// 点赞数
			// 视频封面
			imageloader.displayImage("http://static.media-host.example/mt/image/" + item.getVideoImg(), viewHold.iv_icon,
					options, animateFirstDisplayListener);
		}
		// Set outside the null check, so even a recycled row carries the item of its current
		// position (null when the item is null) for the list's click to read back.
		convertView.setTag(R.id.tag_hotyuanc_item, item);
		return convertView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById while scrolling.
	 */
	class ViewHold {
		TextView tv_title;
		TextView tv_name;
		TextView tv_user_info_date;
		TextView tv_play_count;
		TextView tv_comment_count;
		TextView tv_play_zan_count;
		ImageView iv_icon;
	}
}
