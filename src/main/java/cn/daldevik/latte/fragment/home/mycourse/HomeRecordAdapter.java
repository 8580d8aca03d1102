/*
 * Binds OpenCl course records to list rows for the ListAdapter base, reusing recycled row views
 * through a ViewHold tag. Each bound row shows the lecturer and course name and loads a cover
 * image from a fixed cover address followed by the record's icon name. A default drawable is set
 * before the cover is loaded. The record is also stored under tag_mysub_recorded_item for click
 * handlers.
 */
package cn.daldevik.latte.fragment.home.mycourse;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.widget.RemoteImageView;

/**
 * 我的订阅 已录课
 */
public class HomeRecordAdapter extends ListAdapter<OpenCl> {

    public HomeRecordAdapter(Activity context) {
        super(context);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        final OpenCl item = mList.get(position);

        ViewHold viewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mysub_recorded_item, null);
            viewHold = new ViewHold();
            viewHold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHold.tv_keshi = (TextView) convertView.findViewById(R.id.tv_keshi);
            viewHold.iv_icon = (RemoteImageView) convertView.findViewById(R.id.iv_icon);

            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }

        if (item != null) {
            viewHold.tv_name.setText(item.getLecturerName());
            viewHold.tv_title.setText(item.getCourseName());

            viewHold.iv_icon.setDefaultImage(R.drawable.defeat_bg);
            // The URL is the fixed prefix plus getCourseIcon, e.g. icon a.jpg gives the prefix
            // followed by a.jpg.
            viewHold.iv_icon.setImageUrl(this, "http://dss.musicapp.example/vccover/" + item.getCourseIcon(),
                    ImageView.ScaleType.CENTER_CROP);

            // Kept under its own key so it does not overwrite the ViewHold stored with setTag.
            convertView.setTag(R.id.tag_mysub_recorded_item, item);
        }
        return convertView;
    }

    class ViewHold {
        RemoteImageView iv_icon;
        TextView tv_title;
        TextView tv_name;
        TextView tv_keshi;
    }
}
