/*
 * Binds MyOrder items from the base adapter's mList into recycled order rows, caching each row's
 * text views in a ViewHold stored as the view's tag.
 */
package cn.daldevik.latte.activity.cart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.MyOrder;

public class MyOrderAdapter extends ListAdapter<MyOrder>{

	public MyOrderAdapter(Activity context) {
		super(context);
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		MyOrder item = mList.get(position);
		ViewHold viewHold;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.myorder_item, null);
			viewHold = new ViewHold();
			viewHold.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			viewHold.tv_ordertime = (TextView) convertView.findViewById(R.id.tv_ordertime);
			viewHold.tv_ordercount = (TextView) convertView.findViewById(R.id.tv_ordercount);
			viewHold.tv_ordertotal = (TextView) convertView.findViewById(R.id.tv_ordertotal);
			viewHold.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold) convertView.getTag();
		}
		// A null item leaves the row's texts and order tag as they were.
		if(item != null){
			viewHold.tv_id.setText(item.getId());
			viewHold.tv_ordertime.setText(item.getCreatedDate());
			viewHold.tv_ordercount.setText(item.getCoursesCount());
			viewHold.tv_ordertotal.setText(item.getTotal());
			// Status codes map PP to unpaid, PD to paid and CC to cancelled; any other code sets
			// no status text.
			if("PP".equals(item.getTransactionStatus())){
				viewHold.tv_status.setText("未支付");
			}else if("PD".equals(item.getTransactionStatus())){
				viewHold.tv_status.setText("已支付");
			}else if("CC".equals(item.getTransactionStatus())){
				viewHold.tv_status.setText("已取消");
			}
			// The item is stored under a second tag key, beside the ViewHold tag, so
			// MyOrderActivity's click handler can read it back from the row.
			convertView.setTag(R.id.tag_order_item, item);
		}
		return convertView;
	}
	class ViewHold{
		TextView tv_id;
		TextView tv_ordertime;
		TextView tv_ordercount;
		TextView tv_ordertotal;
		TextView tv_status;
	}
}
