/*
 * Binds video entries into the hotyuanc_item list row, reusing recycled rows through a ViewHold
 * cached in each row's tag. Each bound row hides the user-info block, shows the title, name, date
 * and the play, comment and like counts, and loads the cover from a fixed image base URL plus the
 * entry's image name. Tapping the cover area or the play button records the row position in the
 * static currentItem, shared by all instances, and opens the play activity with the entry id. The
 * data list comes from the ListAdapter base class.
 */
package cn.daldevik.latte.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivity;
import cn.daldevik.latte.entity.VideoMtEntity;
import cn.daldevik.latte.utils.AnimateFirstDisplayListener;
import cn.daldevik.latte.utils.DateUtil;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CenterVideoAdapter extends ListAdapter<VideoMtEntity> {

	private Context mContext;
	private ImageLoader imageloader;
	private DisplayImageOptions options;// 本地缓存配置
	private AnimateFirstDisplayListener animateFirstDisplayListener;
	private ViewHold viewHold;

	public CenterVideoAdapter(Activity context, ImageLoader imageloader, DisplayImageOptions options, AnimateFirstDisplayListener animateFirstDisplayListener) {
		super(context);
		this.mContext = context;
		this.imageloader = imageloader;
		this.options = options;
		this.animateFirstDisplayListener = animateFirstDisplayListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// viewHold is a field, but during this call it holds only the holder of the row being
		// bound.
		viewHold = null;
		final VideoMtEntity item = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hotyuanc_item, null);
			viewHold = new ViewHold();
			viewHold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHold.tv_user_info_date = (TextView) convertView.findViewById(R.id.tv_user_info_date);
			viewHold.tv_play_count = (TextView) convertView.findViewById(R.id.tv_play_count);
			viewHold.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
			viewHold.tv_play_zan_count = (TextView) convertView.findViewById(R.id.tv_play_zan_count);// 点赞
			viewHold.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHold.layout_userinfo = (RelativeLayout) convertView.findViewById(R.id.layout_userinfo);
			viewHold.rl_video_bg = (RelativeLayout) convertView.findViewById(R.id.rl_video_bg);
			viewHold.iv_play = (ImageButton) convertView.findViewById(R.id.iv_play);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// A null entry leaves a recycled row showing its previous contents and listeners.
		if (item != null) {

			viewHold.layout_userinfo.setVisibility(View.GONE);

			viewHold.tv_title.setText(item.getVideoTitle());// 标题
			viewHold.tv_name.setText(item.getUserName());// 姓名
			// A non-blank created date must be a numeric string, since Long.parseLong throws
			// otherwise. A blank one leaves the date text unchanged.
			if (!StringUtil.isNullWithTrim(item.getCreatedDate())) {
				viewHold.tv_user_info_date.setText(DateUtil.getMonthMinute(Long.parseLong(item.getCreatedDate())));// 时间
			}
			// A blank visit count shows as 0.
			if (!StringUtil.isNullWithTrim(item.getVisits()))
				viewHold.tv_play_count.setText(item.getVisits());// 浏览量
			else
				viewHold.tv_play_count.setText("0");
			viewHold.tv_comment_count.setText(item.getCommentCount() + "条评论");// 评论
			// 点赞数
			int praise = 0;
			// Any parse failure, including a null or non-numeric count, leaves praise at 0: "12"
			// shows 12 and "abc" shows 0.
			try {
				praise = Integer.valueOf(item.getPraiseCount());
			} catch (Exception e) {
			}
			viewHold.tv_play_zan_count.setText(String.valueOf(praise));

			SLog.i("HVideoAdapter", "http://static.media-host.example/mt/image/" + item.getVideoImg());
			// 设置视频封面
			imageloader.displayImage("http://static.media-host.example/mt/image/" + item.getVideoImg(), viewHold.iv_icon, options, animateFirstDisplayListener);

			mMediaCtrl = new MediaController(mContext, false);
			// Both views are made visible on every bind, so a recycled row always shows the cover
			// and the play button.
			viewHold.iv_play.setVisibility(View.VISIBLE);
			viewHold.iv_icon.setVisibility(View.VISIBLE);
			View.OnClickListener videoPlayClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured from this getView call, so the click records the row
					// the listener was bound for.
					currentItem = position;
					FoundDetailPlayActivity.launch(mContext, item.getId());
				}
			};
			// 点击封面或按钮打开播放页
			viewHold.rl_video_bg.setOnClickListener(videoPlayClickListener);
			viewHold.iv_play.setOnClickListener(videoPlayClickListener);

		}
		// The keyed tag stores the entry without replacing the holder kept in the plain tag. It is
		// set even when the entry is null.
		convertView.setTag(R.id.tag_hotyuanc_item, item);
		return convertView;
	}

	// 记住正在播放的位置
	public static int currentItem = -1;
	/**
	 * These static fields are shared by every adapter instance. currentItem above starts at -1
	 * until a play click sets it.
	 */
	public static int current_first = 0;
	public int playPosition;
	public boolean isPlaying;
	public boolean isPaused;
	public static int isPlay = -1;
	public static int isPause = -1;
	private int count;
	private MediaController mMediaCtrl;
	private MediaController mediaco;

	/**
	 * Holds the row's child views, so findViewById runs only when a row is first inflated.
	 */
	class ViewHold {
		TextView tv_name;
		TextView tv_date;
		TextView tv_title;
		RelativeLayout rl_video_bg;
		ImageView iv_icon;
		ImageView iv_himg;
		ImageButton iv_play;
		TextView tv_user_info_date;
		TextView tv_play_count;
		TextView tv_comment_count;
		TextView tv_play_zan_count;
		Button btn_guanzhu;
		RelativeLayout layout_userinfo;
	}

}
