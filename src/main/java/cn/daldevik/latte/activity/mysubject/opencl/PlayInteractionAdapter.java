/*
 * List adapter that shows interaction messages as chat rows, each inflated from one layout that
 * holds both a left half and a right half. getItemViewType returns each message's own type. Type 0
 * shows the left half with the sender's icon and name; type 1 shows the right half with the user's
 * own avatar and the name from the application object. refreshList replaces the data, redraws and
 * scrolls to the last row.
 */
package cn.daldevik.latte.activity.mysubject.opencl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.im.model.IMMessage;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.widget.FTApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Func: 消息列表适配器 interactive list item adapter
 */
public class PlayInteractionAdapter extends ListAdapter<IMMessage> {
	private LayoutInflater inflater;

	private String ids_himg;
	private boolean flag;
	private Context mContext;
	private Bitmap bp1;
	/**
	 * Points to the same list as mList and is read by refreshList to find the last index.
	 */
	private List<IMMessage> mitems;
	/**
	 * List view that refreshList scrolls to the newest message.
	 */
	private ListView mListView;

	/**
	 * Supplies app.my_name for the user's own rows.
	 */
	private FTApplication app;

	/**
	 * An Activity is required because its Application is cast to FTApplication to read the user's
	 * name.
	 */
	public PlayInteractionAdapter(Activity context, ListView lv) {

		super(context);

		mContext = context;

		mListView = lv;

		app = (FTApplication) context.getApplication();
		inflater = LayoutInflater.from(mContext);

	}

	/**
	 * Both fields are set to the same list so getView and the scroll agree. Scrolling goes to size
	 * minus one, for example row 4 of 5 messages.
	 */
	public void refreshList(List<IMMessage> items) {
		mitems = items;
		mList = items;
		notifyDataSetChanged();

		// 滚到底
		mListView.setSelection(mitems.size() - 1);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// 消息记录的对象
		final IMMessage imessage = mList.get(position);
		mitems = mList;

		imessage.getFromSubJid();

		int msgType = getItemViewType(position);
		// The time shown is the current clock time when the row is bound, not a time read from the
		// message. A row bound at 14:05 shows "14:05", and it shows a new time each time it is
		// rebound.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Calendar c = Calendar.getInstance();
		String date = sdf.format(c.getTime());

		// Both message types use the same layout, so a recycled view can come from a row of either
		// type. The switch below therefore sets the visibility of both halves every time.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_hd_right, parent,
					false);

			// 进行数据赋值。
			viewHolder = new ViewHolder();
			// other :0
			viewHolder.layout_himg_l = (LinearLayout) convertView
					.findViewById(R.id.layout_himg_l);

			// me :1
			viewHolder.layout_himg_r = (LinearLayout) convertView
					.findViewById(R.id.layout_himg_r);

			viewHolder.useridView_l = (TextView) convertView
					.findViewById(R.id.tv_name_l);
			viewHolder.dateView_l = (TextView) convertView
					.findViewById(R.id.tv_date_l);
			viewHolder.msgView_l = (TextView) convertView
					.findViewById(R.id.tv_content_l);

			viewHolder.useridView_r = (TextView) convertView
					.findViewById(R.id.tv_name_r);
			viewHolder.dateView_r = (TextView) convertView
					.findViewById(R.id.tv_date_r);
			viewHolder.msgView_r = (TextView) convertView
					.findViewById(R.id.tv_content_r);

			viewHolder.iv_himg_r = (ImageView) convertView
					.findViewById(R.id.iv_himg_r);
			viewHolder.iv_himg_l = (ImageView) convertView
					.findViewById(R.id.iv_himg_l);

			viewHolder.relativeLayout_r = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_r);
			viewHolder.relativeLayout_l = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_l);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A type other than 0 or 1 matches no case, so a recycled row keeps whatever content and
		// visibility it had before.
		switch (msgType) {
		case 0:
			viewHolder.layout_himg_r.setVisibility(View.GONE);
			viewHolder.layout_himg_l.setVisibility(View.VISIBLE);
			viewHolder.relativeLayout_r.setVisibility(View.GONE);
			viewHolder.relativeLayout_l.setVisibility(View.VISIBLE);

			// other :0 左边
			ImageLoader.getInstance().displayImage(imessage.icon_form,
					viewHolder.iv_himg_l, ImageLoaderSetting.optionsRound);

			viewHolder.msgView_l.setText(imessage.getContent());
			viewHolder.useridView_l.setText(imessage.name);
			viewHolder.dateView_l.setText(date);
			break;

		// me :1 右边
		case 1:

			viewHolder.layout_himg_r.setVisibility(View.VISIBLE);
			viewHolder.layout_himg_l.setVisibility(View.GONE);
			viewHolder.relativeLayout_l.setVisibility(View.GONE);
			viewHolder.relativeLayout_r.setVisibility(View.VISIBLE);

			String imgServerPath = FTApplication.head_pic_self;
			// 换头像
			if (imgServerPath != null) {

				ImageLoader.getInstance().displayImage(imgServerPath,
						viewHolder.iv_himg_r, ImageLoaderSetting.optionsRound);
			}
			viewHolder.useridView_r.setText(app.my_name);
			viewHolder.msgView_r.setText(imessage.getContent());
			viewHolder.dateView_r.setText(date);
			break;
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {

		// Returns the message's type unchanged, so each message must carry 0 or 1 for the switch
		// in getView to draw it.
		return mList.get(position).getType();
	}

	/**
	 * Caches the child views of one inflated row; it is stored as the view's tag so recycled rows
	 * skip findViewById.
	 */
	class ViewHolder {
		ImageView iv_himg_l;
		ImageView iv_himg_r;
		LinearLayout layout_himg_l;
		LinearLayout layout_himg_r;

		TextView useridView_l;
		TextView dateView_l;
		TextView msgView_l;

		TextView useridView_r;
		TextView dateView_r;
		TextView msgView_r;

		RelativeLayout relativeLayout_l;
		RelativeLayout relativeLayout_r;
	}

}
