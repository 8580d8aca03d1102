/*
 * Renders each CourseAudition row as a status badge plus the item's video name. Two
 * comma-separated lists of row positions are read from FTApplication.sp4, under the OpenCl id
 * followed by "-1" and "-2". They are read once in the constructor and again on each update()
 * call, and getView matches the row position against them. Mode 0 shows a per-row progress state,
 * and mode 1 gives each non-null row the same trial label.
 */
package cn.daldevik.latte.activity.mysubject.opencl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.CourseAudition;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.widget.FTApplication;

public class AuditionAdapter extends ListAdapter<CourseAudition> {

	/**
	 * Selects the badge mode: 0 picks a progress state from the position lists, 1 sets a fixed
	 * label, and any other value leaves the status views as the recycled row had them.
	 */
	private int type;
	private String period_ising,period_has;
	OpenCl op;

	public AuditionAdapter(Activity context, OpenCl op, int type) {
		super(context);
		this.op=op;
		this.type = type;
		period_has = FTApplication.sp4.getString(op.getId()+"-2", "");
		period_ising = FTApplication.sp4.getString(op.getId()+"-1", "");
	}
	/**
	 * Re-reads both position lists only; nothing here asks the list to redraw, so rows already on
	 * screen keep their old badge until getView runs again.
	 */
	public void update(){
		period_has = FTApplication.sp4.getString(op.getId()+"-2", "");
		period_ising = FTApplication.sp4.getString(op.getId()+"-1", "");
	}

	/**
	 * Holds the row's child views in the view tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHold {
		TextView tv_nr, tv_status;
		LinearLayout layout_status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseAudition item = mList.get(position);
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.keshi_st_item, null);
			viewHold = new ViewHold();
			viewHold.layout_status = (LinearLayout) convertView
					.findViewById(R.id.layout_status);
			viewHold.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			viewHold.tv_nr = (TextView) convertView.findViewById(R.id.tv_nr);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// A null item returns the row untouched, so a recycled view keeps whatever it showed
		// before.
		if (item != null) {

			if (type==0) {
				// Both sides are wrapped in commas so only whole entries match. With "1,3",
				// position 3 finds ",3," in ",1,3,", but position 13 does not find ",13,". The
				// in-progress list is checked first, so a position in both lists shows as in
				// progress.
				if ((","+period_ising+",").contains(","+position+",")) {
					viewHold.tv_status.setText("正在学");
					viewHold.layout_status
							.setBackgroundResource(R.drawable.learning);
				} else if ((","+period_has+",").contains(","+position+",")) {
					viewHold.tv_status.setText("已学习");
					viewHold.layout_status
							.setBackgroundResource(R.drawable.learned);
				} else {
					viewHold.layout_status
							.setBackgroundResource(R.drawable.notlearn);
					viewHold.tv_status.setText("未学习");
				}
			}  else if (type==1) {
				viewHold.layout_status
						.setBackgroundResource(R.drawable.llisten);
				viewHold.tv_status.setText("试听课");
			}
			viewHold.tv_nr.setText(item.getVideoName());

			// The keyed tag sits beside the ViewHold stored by setTag(Object) without replacing
			// it, so the item can be read back from the row view itself.
			convertView.setTag(R.id.tag_keshi_st, item);
		}
		return convertView;
	}
}
