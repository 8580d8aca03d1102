/*
 * Binds OpenCl items to mysub_recorded_item rows, showing lecturer name, course name and a cover
 * image built from the course icon name. Rows are recycled: a new row gets a ViewHold stored as
 * its plain tag, and a reused row gets its ViewHold back from that tag. Each bound item is also
 * stored under tag_mysub_recorded_item so code holding the row can read the item.
 */
package cn.daldevik.latte.activity.mysubject.recorded;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.widget.RemoteImageView;

public class RecordedAdapter extends ListAdapter<OpenCl>{

	public RecordedAdapter(Activity context) {
		super(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// mList comes from ListAdapter. A null entry skips binding, so a recycled row keeps
		// showing the previous item.
		OpenCl item = mList.get(position);
		ViewHold viewHold = null;
		if(convertView==null){
			// With a null parent, the row's root layout parameters from the XML are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mysub_recorded_item, null);
			viewHold=new ViewHold();
			viewHold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHold.tv_keshi = (TextView)convertView.findViewById(R.id.tv_keshi);
			viewHold.iv_icon = (RemoteImageView)convertView.findViewById(R.id.iv_icon);
			convertView.setTag(viewHold);
		}else{
			viewHold=(ViewHold) convertView.getTag();
		}
		if(item!=null){
			viewHold.tv_name.setText(item.getLecturerName());
			viewHold.tv_title.setText(item.getCourseName());
			// The default image is set before each URL, so every row starts from the same
			// placeholder.
			viewHold.iv_icon.setDefaultImage(R.drawable.defeat_bg);
			viewHold.iv_icon.setImageUrl(this, "http://dss.service.example/vccover/"+item.getCourseIcon());
			// A keyed tag keeps the item apart from the ViewHold in the plain tag.
			convertView.setTag(R.id.tag_mysub_recorded_item, item);
		}
		return convertView;
	}
	
	/**
	 * tv_keshi is looked up here but getView never sets its text.
	 */
	class ViewHold{
		TextView tv_title;
		TextView tv_name;
		TextView tv_keshi;
		RemoteImageView iv_icon;
	}

}
