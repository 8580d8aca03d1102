/*
 * Builds one row per course, showing lecturer, course name, a remote cover image and a time label.
 * The cover path is the course icon appended to a fixed base address. The label stays "已上课" when
 * there is no begin date or when it has passed; otherwise getLastTime turns the begin date into a
 * countdown.
 */
package cn.daldevik.latte.activity.mysubject.opencl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.RemoteImageView;

public class OpenclaAdapter extends ListAdapter<OpenCl>{
	public OpenclaAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OpenCl item = mList.get(position);
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mysub_opencl_item, null);
			viewHold = new ViewHold();
			viewHold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHold.tv_begindate=(TextView)convertView.findViewById(R.id.tv_begindate);
			viewHold.iv_icon = (RemoteImageView) convertView.findViewById(R.id.iv_icon);
			viewHold.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if (item != null) {
			viewHold.tv_name.setText(item.getLecturerName());
			viewHold.tv_title.setText(item.getCourseName());
			viewHold.iv_icon.setDefaultImage(R.drawable.defeat_bg);
			// A default drawable is set before the remote cover is requested.
			viewHold.iv_icon.setImageUrl(this, "http://dss.courses.example/lccover/"+item.getCourseIcon(), ImageView.ScaleType.CENTER_CROP);
			Long newDate=System.currentTimeMillis();
			String time="已上课";
			// The begin date is read as epoch milliseconds in decimal text. Example: a date one
			// hour ahead gives 3600 s, which formats as "0天01时00分".
			if(!StringUtil.empty(item.getBeginDate())){
				if(newDate>Long.parseLong(item.getBeginDate())){
					time="已上课";
				}else{
					time=getLastTime(Long.parseLong(item.getBeginDate()));
				}
			}
			
			viewHold.tv_time.setText(time);
			convertView.setTag(R.id.tag_mysub_opencl_item, item);
		}
		return convertView;
	}
	/**
	 * Formats the time until i as days, hours and minutes. For example, 90061000 ms ahead is 90061
	 * s, which gives "1天01时01分". Values 0 to 9 get a leading zero.
	 */
	public String getLastTime(Long i){
		long cunrrentTime=System.currentTimeMillis();
		String s="播放时间已过";
		// Times at or before now return the fallback text unchanged.
		if(cunrrentTime<i){
			// Integer division drops leftover milliseconds and seconds, so 59 s remaining shows as
			// "0天00时00分".
			Long time=(i-cunrrentTime)/1000;
			int day = (int)(time / (24 * 3600));  
		    // Hours come from what remains after whole days are removed, so they stay within 0–23.
		    int hour = (int)(time - day * 24 * 3600) / 3600;  
		    // Taking time % 3600 is valid here because whole days are multiples of 3600 s. Days
		    // are never padded.
		    int minute = (int)(time % 3600) / 60;  
		    String h=hour+"";
		    if(hour<=9&&hour>=0){
		    	h="0"+hour;
		    }
		    String m=minute+"";
		    if(minute<=9&&minute>=0){
		    	m="0"+minute;
		    }
		    s=day+"天"+h+"时"+m+"分";
		}
		return s;
	}

	class ViewHold {
		LinearLayout layout_title;
		TextView tv_title;
		TextView tv_name;
		TextView tv_begindate;
		TextView tv_time;
		RemoteImageView iv_icon;
	}
}
