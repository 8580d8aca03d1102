/*
 * Lists saved metronome settings. getView inflates a row once, reuses it through a ViewHold tag,
 * and writes the meter, speed and sound of the record at that position. The record is also tagged
 * on the row, so the click handler gets it without indexing the list.
 */
package cn.daldevik.latte.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.MetronomeRecord;

/**
 * 常用节拍: the saved metronome settings, one pop_jpq_cy_item row each (meter, speed, sound). The row
 * carries its record under tag_jpq_cy_item, which the list's click reads back.
 */
public class MetronomeCommonAdapter extends ListAdapter<MetronomeRecord> {

	public MetronomeCommonAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MetronomeRecord item = mList.get(position);
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_jpq_cy_item, parent, false);
			viewHold = new ViewHold();
			viewHold.tv_jiepai = (TextView) convertView.findViewById(R.id.tv_jiepai);
			viewHold.tv_sudu = (TextView) convertView.findViewById(R.id.tv_sudu);
			viewHold.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		if (item != null) {
			viewHold.tv_jiepai.setText(item.getPs());// 拍子
			// The speed is shown with its unit; for example, a speed of 120 reads "120 拍/分".
			viewHold.tv_sudu.setText(item.getSudu() + " 拍/分");// 速度
			viewHold.tv_type.setText(item.getType());// 音色
		}
		// Set for every row, new or recycled, so the tag always matches the current position.
		convertView.setTag(R.id.tag_jpq_cy_item, item);
		return convertView;
	}

	class ViewHold {
		TextView tv_jiepai;
		TextView tv_sudu;
		TextView tv_type;
	}
}
