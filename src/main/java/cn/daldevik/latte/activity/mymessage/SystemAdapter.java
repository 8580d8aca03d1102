/*
 * Binds SystemMessage rows into the mymessage_sys_item layout. A row is inflated only when no
 * recycled view is given, and its two text views are cached in a ViewHold kept as the view's tag.
 * Each bind fills in content and date and stores the item under tag_msg_sys.
 */
package cn.daldevik.latte.activity.mymessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;

/**
 * 其他/消息/系统通知 adapter
 */
public class SystemAdapter extends ListAdapter<SystemMessage> {
	
	public SystemAdapter(Activity context) {
		super(context);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemMessage item = mList.get(position);
		ViewHold viewHold;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mymessage_sys_item, null);
			viewHold = new ViewHold();
			
			viewHold.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			viewHold.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			
			convertView.setTag(viewHold);
		}else{
			 viewHold = (ViewHold) convertView.getTag();
		}
		// A null item leaves a reused row showing whatever text it last held.
		if(item != null){
			viewHold.tv_message.setText(item.getContent());
			viewHold.tv_date.setText(item.getDate());
			
			convertView.setTag(R.id.tag_msg_sys, item);
		}
		return convertView;
	}
	
	
	
	class ViewHold{
		TextView tv_message;
		TextView tv_date;
	}
}
