/*
 * Builds one row per city that shows its name, caching the name view in a ViewHold stored as the
 * row's plain tag. The City is also stored under a keyed tag, which CityActivity's click listener
 * reads to learn which city was tapped.
 */
package cn.daldevik.latte.activity.myhomepage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.City;

public class CityAdapter extends ListAdapter<City> {

	public CityAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unlike the other adapters, the item is bound without a null check.
		final City item = mList.get(position);
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myhome_provincecity_item, null);
			viewHold = new ViewHold();

			viewHold.name = (TextView) convertView.findViewById(R.id.tv_sheng);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		viewHold.name.setText(item.getName());
		// This tag is set on every bind, so a recycled row always carries the City it currently
		// shows.
		convertView.setTag(R.id.tag_myhome_city, item);
		return convertView;
	}

	class ViewHold {
		TextView name;
	}

}
