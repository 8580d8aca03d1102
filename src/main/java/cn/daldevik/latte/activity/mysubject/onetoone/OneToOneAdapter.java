/*
 * Binds a list of one-to-one courses into rows of mysub_oto_item, reusing recycled rows through a
 * ViewHold kept as the row's tag. getView takes the item at the position from the inherited mList
 * and fills the lecturer, course name, buyer count and cover image. It also stores the item under
 * tag_onetoone_item, so a click handler can get the course back from the row view.
 */
package cn.daldevik.latte.activity.mysubject.onetoone;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.OneToOne;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.RemoteImageView;

public class OneToOneAdapter extends ListAdapter<OneToOne>{

	public OneToOneAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		OneToOne item = mList.get(position);
		// A new row is inflated only when no recycled view is supplied; otherwise its cached
		// ViewHold is reused without further lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mysub_oto_item, null);
			viewHold = new ViewHold();
			viewHold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHold.layout_title = (LinearLayout) convertView.findViewById(R.id.layout_title);
			viewHold.iv_icon = (RemoteImageView) convertView.findViewById(R.id.iv_icon);
			viewHold.tv_buycount = (TextView) convertView.findViewById(R.id.tv_buycount);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// A null item returns the row unchanged, so a recycled row keeps the content it showed
		// before.
		if(item != null){
			if(!StringUtil.isNullWithTrim(item.getLecturerName())){
				viewHold.tv_name.setText(item.getLecturerName());
			} else {
				viewHold.tv_name.setText("");
			}
			viewHold.tv_title.setText(item.getCourseName());
			// Text reads "N people have bought", with N from getPurchaseQty.
			viewHold.tv_buycount.setText(item.getPurchaseQty()+"人已购买");
			viewHold.layout_title.getBackground().setAlpha(120);
			viewHold.iv_icon.setImageUrl("http://dss.courses.example/occover/"+item.getCourseIcon());
			convertView.setTag(R.id.tag_onetoone_item, item);
		}
		return convertView;
	}

	/**
	 * Holds the child views found once at inflation, so later binds skip findViewById.
	 */
	class ViewHold {
		TextView tv_name;
		TextView tv_title;
		RemoteImageView iv_icon;
		LinearLayout layout_title;
		TextView tv_buycount;
	}

}
