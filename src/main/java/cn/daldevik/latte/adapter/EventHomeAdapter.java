/*
 * Shows one cover image and one enter button per competition entry in the item_event_home layout.
 * Covers load from a fixed base URL plus the entry's cover name. The URL is remembered in the
 * image view's tag, so a recycled row showing the same cover is not loaded again. Both views open
 * the same page: the entry with id "7" goes to the group web activity with its URL and name, and
 * any other entry goes to the event web activity with id, URL and title as extras.
 */
package cn.daldevik.latte.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.EventWebActivity;
import cn.daldevik.latte.activity.mysubject.found.FoundWebGroupActivity;
import cn.daldevik.latte.model.CompetitioninfoModel;
import cn.daldevik.latte.utils.AnimateFirstDisplayListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EventHomeAdapter extends ListAdapter<CompetitioninfoModel> {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public EventHomeAdapter(Activity context, ImageLoader imageloader, DisplayImageOptions options, AnimateFirstDisplayListener animateFirstDisplayListener) {
		super(context);
		imageLoader = imageloader;
		this.options = options;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the end of the list skips binding and returns convertView as given,
		// which may be null.
		if (position < mList.size()) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_event_home, null);
				holder = new ViewHolder();
				holder.img_event_icon = (ImageView) convertView.findViewById(R.id.img_event_icon);
				holder.btn_event_enter = (Button) convertView.findViewById(R.id.btn_event_enter);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CompetitioninfoModel mComModel = mList.get(position);
			if (mComModel != null) {
				// 封面地址未变时不重复加载
				if (holder.img_event_icon.getTag() == null || !holder.img_event_icon.getTag().equals("http://static.media-host.example/ct/image/" + mComModel.getCover())) {
					imageLoader.displayImage("http://static.media-host.example/ct/image/" + mComModel.getCover(), holder.img_event_icon, options, null);
				}
				holder.img_event_icon.setTag("http://static.media-host.example/ct/image/" + mComModel.getCover());
			}
			// Clearing both listeners keeps a recycled row from opening the entry it showed
			// before.
			if (mComModel == null) {
				holder.btn_event_enter.setOnClickListener(null);
				holder.img_event_icon.setOnClickListener(null);
			} else if ("7".equals(mComModel.getId())) {
				// The id "7" is compared as a string, and both views get identical listeners.
				holder.btn_event_enter.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FoundWebGroupActivity.launch(mContext, mComModel.getUrlPath(), mComModel.getCompetitionName());
					}
				});
				holder.img_event_icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FoundWebGroupActivity.launch(mContext, mComModel.getUrlPath(), mComModel.getCompetitionName());
					}
				});
			} else {
				holder.btn_event_enter.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The extras are put under the keys eventId, url and title.
						Intent intent = new Intent(mContext, EventWebActivity.class);
						intent.putExtra("eventId", mComModel.getId());
						intent.putExtra("url", mComModel.getUrlPath());
						intent.putExtra("title", mComModel.getCompetitionName());
						mContext.startActivity(intent);
					}
				});
				holder.img_event_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, EventWebActivity.class);
						intent.putExtra("eventId", mComModel.getId());
						intent.putExtra("url", mComModel.getUrlPath());
						intent.putExtra("title", mComModel.getCompetitionName());
						mContext.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Cached once per inflated row in convertView's plain tag.
	 */
	class ViewHolder {
		ImageView img_event_icon;

		Button btn_event_enter;
	}
}
