/*
 * Binds MMessage rows into the mymessage_item layout. A row is inflated only when no recycled view
 * is given, and its child views are cached in a ViewHold kept as the view's tag. Each bind sets a
 * rounded copy of the icon_msg_sys drawable and picks one of two layouts from the item's type. It
 * also stores the item on the row under tag_mymessage_list so it can be read back later.
 */
package cn.daldevik.latte.activity.mymessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.MMessage;
import cn.daldevik.latte.utils.ImageUtil;

/**
 * 其他/消息/adapter
 */
public class MyMessageAdapter extends ListAdapter<MMessage> {
	/**
	 * The Activity passed to the constructor, used here only to reach resources for the icon.
	 */
	Context context;
	public MyMessageAdapter(Activity context) {
		super(context);
		this.context = context;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MMessage item = mList.get(position);
		ViewHold viewHold;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mymessage_item, null);
			viewHold = new ViewHold();
			viewHold.layout_one = (RelativeLayout) convertView.findViewById(R.id.layout_one);
			viewHold.layout_two = (RelativeLayout) convertView.findViewById(R.id.layout_two);
			viewHold.layout_o = (LinearLayout) convertView.findViewById(R.id.layout_o);
			viewHold.layout_t = (LinearLayout) convertView.findViewById(R.id.layout_t);
			
			viewHold.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			
			convertView.setTag(viewHold);
		}else{
			 viewHold = (ViewHold) convertView.getTag();
		}
		if(item != null){
			
			// The same drawable is decoded and rounded again on every bind, whatever the row.
			Bitmap bp = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_msg_sys);
			
			if (bp != null) {
				viewHold.imageView1.setImageBitmap(ImageUtil.toRoundBitmap(bp)); 
			} 
			
			
			// Type "1" shows layout_one and "2" shows layout_two; any other value, including null,
			// leaves both visibilities as the reused or freshly inflated row already had them.
			if ("1".equals(item.getType())) {
				viewHold.layout_one.setVisibility(View.VISIBLE);
				viewHold.layout_two.setVisibility(View.GONE);
			}else if ("2".equals(item.getType())) {

				viewHold.layout_one.setVisibility(View.GONE);
				viewHold.layout_two.setVisibility(View.VISIBLE);
			}
			
			
			// This is a keyed tag, so it sits beside the ViewHold stored with the plain setTag.
			convertView.setTag(R.id.tag_mymessage_list, item);
		}
		return convertView;
	}
	
	
	
	class ViewHold{
		
		RelativeLayout layout_one;
		RelativeLayout layout_two;
		LinearLayout layout_o;
		LinearLayout layout_t;
		
		public ImageView imageView1;

			
		TextView tv_date_one;
		TextView tv_date_two;
	}
	
	
}
