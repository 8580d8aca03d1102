/*
 * Binds FriendsMessage items from the inherited list to rows showing content and date, reusing
 * recycled rows through a holder kept in the view's tag.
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

@SuppressLint("NewApi")
public class FriendsAdapter extends ListAdapter<FriendsMessage>{

	public FriendsAdapter(Activity context) {
		super(context);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendsMessage item = mList.get(position);
		ViewHold viewHold  = null;
		
		if(convertView == null){					
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mymessage_friends_item, null);	
			
			viewHold = new ViewHold();
			viewHold.tv_message = (TextView)convertView.findViewById(R.id.tv_message);
			viewHold.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		
			convertView.setTag(viewHold);						
		}else					
			viewHold = (ViewHold)convertView.getTag();
		
		// A null item leaves a recycled row showing its previous text. The item goes under the
		// tag_msg_friends key so the default tag still holds the holder.
		if (item != null) {
			viewHold.tv_message.setText(item.getContent());
			viewHold.tv_date.setText(item.getDate());
			convertView.setTag(R.id.tag_msg_friends, item);	
		}
		
		return convertView;
	}
	
	
	class ViewHold{
		TextView tv_message;
		TextView tv_date;
	}

}
