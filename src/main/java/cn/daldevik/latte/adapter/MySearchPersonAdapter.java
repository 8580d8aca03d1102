/*
 * Fills a grid of users found by a search. Each cell is inflated once and keeps its picture and
 * name views in a ViewHold tag, which are then set from the UserInfo at that position. The picture
 * URL is BaseRequest.IMG_USERINFO followed by the user's icon name, loaded with the shared
 * ImageLoaderSetting.options.
 */
package cn.daldevik.latte.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.utils.ImageLoaderSetting;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 搜索结果中的用户: one grid cell (search_person_item) a user, picture above name.
 */
public class MySearchPersonAdapter extends ListAdapter<UserInfo> {

	public MySearchPersonAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserInfo item = mList.get(position);
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_person_item, parent, false);
			viewHold = new ViewHold();
			viewHold.iv_himg = (ImageView) convertView.findViewById(R.id.iv_himg);
			viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if (item != null) {
			viewHold.tv_name.setText(item.getUserName());
			// Only the display options are passed and no first-display listener, so the picture
			// appears without the animation used by the comment list.
			ImageLoader.getInstance().displayImage(BaseRequest.IMG_USERINFO + item.getIcon(), viewHold.iv_himg,
					ImageLoaderSetting.options);
		}
		return convertView;
	}

	class ViewHold {
		ImageView iv_himg;
		TextView tv_name;
	}
}
