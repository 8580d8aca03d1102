/*
 * Lists users from a people search. Each row is inflated once and caches its views in a ViewHold
 * tag, then is filled with the name, personal note and picture from the UserInfo at that position.
 * The picture URL is BaseRequest.IMG_USERINFO plus the user's icon name. The UserInfo is also
 * tagged on the row for the list's click.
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
import cn.daldevik.latte.utils.StringUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 搜人结果: one search_users_item row a user (picture, name, own words). The row carries its
 * UserInfo under tag_search_person_list, which the list's click reads back.
 */
public class SearchUsersAdapter extends ListAdapter<UserInfo> {

	public SearchUsersAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserInfo item = mList.get(position);
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_users_item, parent, false);
			viewHold = new ViewHold();
			viewHold.iv_himg = (ImageView) convertView.findViewById(R.id.iv_himg);
			viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHold.tv_jj = (TextView) convertView.findViewById(R.id.tv_jj);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if (item != null) {
			viewHold.tv_name.setText(item.getUserName());
			// A blank note is written as "" instead of being skipped, so a recycled row never
			// keeps the previous user's text.
			viewHold.tv_jj.setText(StringUtil.isNullWithTrim(item.getPersonalized()) ? "" : item.getPersonalized());// 个人简介
			ImageLoader.getInstance().displayImage(BaseRequest.IMG_USERINFO + item.getIcon(), viewHold.iv_himg,
					ImageLoaderSetting.options);
		}
		// Set outside the null check so the tag always matches this position, even on a reused
		// row.
		convertView.setTag(R.id.tag_search_person_list, item);
		return convertView;
	}

	class ViewHold {
		ImageView iv_himg;
		TextView tv_name;
		TextView tv_jj;
	}
}
