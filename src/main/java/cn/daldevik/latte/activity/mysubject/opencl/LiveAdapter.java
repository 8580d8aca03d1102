/*
 * Builds one row per live lesson, showing the lesson name and exactly one of three status layouts.
 * The layout is chosen by whether the row position appears in comma-separated text stored in
 * FTApplication.sp4 under "<course id>-1" or "<course id>-2". The constructor reads both strings,
 * and update() re-reads them. Rows change only after notifyDataSetChanged follows update(), as
 * FragmentPeriod does in onStart.
 */
package cn.daldevik.latte.activity.mysubject.opencl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.CourseLive;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.widget.FTApplication;

public class LiveAdapter extends ListAdapter<CourseLive>{
	private OpenCl op;
	private String period_ising; // 直播状态 1进行中 2已上课
	private String period_has;
	
	public LiveAdapter(Activity context, OpenCl op) {
		super(context);
		this.op=op;
		// Missing keys default to empty text, which matches no position, so every row then shows
		// the third layout.
		period_has=FTApplication.sp4.getString(op.getId()+"-2", "");
		period_ising=FTApplication.sp4.getString(op.getId()+"-1", "");
	}
	public void update(){
		period_has=FTApplication.sp4.getString(op.getId()+"-2", "");
		period_ising=FTApplication.sp4.getString(op.getId()+"-1", "");
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseLive item = mList.get(position);
		ViewHold viewHold;
		// A recycled row reuses the holder stored in its tag and skips the inflate and lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.keshi_zb_item, null);
			viewHold = new ViewHold();
			viewHold.layout_status_one=(LinearLayout)convertView.findViewById(R.id.layout_status_one);
			
			viewHold.layout_status_two=(LinearLayout)convertView.findViewById(R.id.layout_status_two);
			
			viewHold.layout_status_three=(LinearLayout)convertView.findViewById(R.id.layout_status_three);
			
			viewHold.tv_status=(TextView)convertView.findViewById(R.id.tv_status);
			viewHold.tv_nr=(TextView)convertView.findViewById(R.id.tv_nr);
			
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if (item != null) {
			Long.parseLong(item.getLiveFrom());
			Long.parseLong(item.getLiveTo());
			System.currentTimeMillis();
			
			// The position is matched as a whole comma-separated entry of the stored text. In-progress
			// is checked before finished.
			if((","+period_ising+",").contains(","+position+",")){
				viewHold.layout_status_one.setVisibility(View.VISIBLE);
				viewHold.layout_status_two.setVisibility(View.GONE);
				viewHold.layout_status_three.setVisibility(View.GONE);
			}else{
				// Example: stored text "2,5" becomes ",2,5,", which contains ",5," for position 5
				// but not ",15," for position 15. A position found in neither string falls through
				// to the third layout.
				if((","+period_has+",").contains(","+position+",")) {
					viewHold.layout_status_one.setVisibility(View.GONE);
					viewHold.layout_status_two.setVisibility(View.VISIBLE);
					viewHold.layout_status_three.setVisibility(View.GONE);
				}else{
					viewHold.layout_status_one.setVisibility(View.GONE);
					viewHold.layout_status_two.setVisibility(View.GONE);
					viewHold.layout_status_three.setVisibility(View.VISIBLE);
				}
			}
			
			viewHold.tv_nr.setText(item.getLessonName());
			// The item goes under a separate tag key, so the untagged slot still holds the
			// ViewHold that recycling depends on.
			convertView.setTag(R.id.tag_keshi_zb, item);
		}
		return convertView;
	}

	class ViewHold {
		LinearLayout layout_status_one;
		LinearLayout layout_status_two;
		LinearLayout layout_status_three;
		
		TextView tv_status;
		TextView tv_nr;
		
	}

}
