/*
 * Adapts the province list into rows that show each province's name, using the mList and mContext
 * that come from ListAdapter.
 */
package cn.daldevik.latte.activity.myhomepage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.Province;

/**
 * 省份列表
 * 
 */
public class ProvincecityAdapter extends ListAdapter<Province> {

	public ProvincecityAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Province item = mList.get(position);
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myhome_provincecity_item, null);
			viewHold = new ViewHold();
			viewHold.name = (TextView) convertView.findViewById(R.id.tv_sheng);
			// The holder goes in the untagged slot, so a recycled row skips the findViewById
			// lookup.
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		viewHold.name.setText(item.getName());
		// A keyed tag that ProvincecityActivity's click listener reads to pass the tapped Province
		// on.
		convertView.setTag(R.id.tag_myhome_sheng, item);
		return convertView;
	}

	class ViewHold {
		TextView name;
	}
}
