/*
 * Renders live-chat messages as list rows, using one layout that holds both a left half and a
 * right half. Each row's type decides the side: type 0 shows the left half with the sender's
 * avatar and name stored on the message. Type 1 shows the right half with the app's own avatar and
 * name. refreshList redraws the list and scrolls to the newest row.
 */
package cn.daldevik.latte.activity.mysubject.newopencl;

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

import java.util.List;

public class PlayInteractionAdapter extends ListAdapter<IMMessage> {
	private ListView mListView;
	private Context mContext;
	private LayoutInflater inflater;
	private List<IMMessage> mitems;
	private String ids_himg;
	private boolean flag;
	private FTApplication app;
	private Bitmap bp1;
	public PlayInteractionAdapter(Activity context,ListView lv) {
		super(context);
		mContext = context;
		mListView = lv;
		app = (FTApplication) context.getApplication();
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Stores the list, asks the list to redraw, then selects the last index so the newest message
	 * is in view; for five messages that is index 4.
	 */
	public void refreshList(List<IMMessage> items) {
		mitems = items;
		notifyDataSetChanged();
		mListView.setSelection(mitems.size() - 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are read from the inherited mList, so the list must be set through the superclass
		// before rows are drawn; mitems is only used for the scroll position.
		IMMessage message = mList.get(position);
		mitems = mList;
		message.getFromSubJid();
		int type = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {

			// Every row inflates the same layout regardless of type, so any recycled view can
			// serve either side.
			convertView = inflater.inflate(R.layout.chat_hd_right, parent, false);
			holder = new ViewHolder();

			holder.layout_himg_l = (LinearLayout) convertView.findViewById(R.id.layout_himg_l);
			holder.layout_himg_r = (LinearLayout) convertView.findViewById(R.id.layout_himg_r);
			holder.useridView_l = (TextView) convertView.findViewById(R.id.tv_name_l);
			holder.dateView_l = (TextView) convertView.findViewById(R.id.tv_date_l);
			holder.msgView_l = (TextView) convertView.findViewById(R.id.tv_content_l);
			
			holder.useridView_r = (TextView) convertView.findViewById(R.id.tv_name_r);
			holder.dateView_r = (TextView) convertView.findViewById(R.id.tv_date_r);
			holder.msgView_r = (TextView) convertView.findViewById(R.id.tv_content_r);
			
			holder.iv_himg_r = (ImageView) convertView.findViewById(R.id.iv_himg_r);
			holder.iv_himg_l = (ImageView) convertView.findViewById(R.id.iv_himg_l);
			
			holder.relativeLayout_r = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_r);
			holder.relativeLayout_l = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_l);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each branch sets the visibility of both halves, because a recycled view may still show
		// the other side from its last use; a type other than 0 or 1 leaves the view as it was.
		switch (type) {
		case 0:           //别人发给我的
			holder.layout_himg_r.setVisibility(View.GONE);
			holder.layout_himg_l.setVisibility(View.VISIBLE);
			
			holder.relativeLayout_r.setVisibility(View.GONE);
			holder.relativeLayout_l.setVisibility(View.VISIBLE);
			// icon_form and name stay empty until the fragment's user lookup fills them and calls
			// refreshList again.
			ImageLoader.getInstance().displayImage(message.icon_form, holder.iv_himg_l, ImageLoaderSetting.optionsRound);
			holder.msgView_l.setText(message.getContent());
			holder.useridView_l.setText(message.name);
			holder.dateView_l.setText(message.getTime());
			break;
		case 1:           //我发给别人的
			holder.layout_himg_r.setVisibility(View.VISIBLE);
			holder.layout_himg_l.setVisibility(View.GONE);
			
			holder.relativeLayout_l.setVisibility(View.GONE);
			holder.relativeLayout_r.setVisibility(View.VISIBLE);
			
			// The own avatar comes from a static field on the application; when it is null the
			// recycled image view keeps whatever it last showed.
			String himg = FTApplication.head_pic_self;
			if(himg!=null){
				ImageLoader.getInstance().displayImage(himg, holder.iv_himg_r, ImageLoaderSetting.optionsRound);
			}
			
			holder.useridView_r.setText(app.my_name);
			holder.msgView_r.setText(message.getContent());
			holder.dateView_r.setText(message.getTime());
			
			break;
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// The row type comes straight from the message, which the fragment sets to 1 for its own
		// id and 0 for anyone else.
		return mList.get(position).getType();
	}

	class ViewHolder {
		LinearLayout layout_himg_l,layout_himg_r ;
		TextView useridView_l;
		TextView dateView_l;
		TextView msgView_l;
		
		TextView useridView_r;
		TextView dateView_r;
		TextView msgView_r;
		ImageView iv_himg_l,iv_himg_r;
		RelativeLayout relativeLayout_l,relativeLayout_r;
	}

}
