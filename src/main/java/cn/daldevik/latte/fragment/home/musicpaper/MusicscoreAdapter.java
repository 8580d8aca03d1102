/*
 * Binds Musicscore records to list rows for the ListAdapter base, which supplies mList and
 * mContext. getView inflates a row only when no recycled view is passed in and caches its four
 * text views in a ViewHold tag. It then fills in title, category, composer and praise count. The
 * record is also stored under tag_myup_yuepu_item, which the search screen's click handler reads
 * back to find the tapped record.
 */
package cn.daldevik.latte.fragment.home.musicpaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.Musicscore;
import cn.daldevik.latte.utils.StringUtil;

/**
 * 上传的乐谱列表
 */
public class MusicscoreAdapter extends ListAdapter<Musicscore> {

    public MusicscoreAdapter(Activity context) {
        super(context);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        final Musicscore item = mList.get(position);

        ViewHold viewHold;
        // A recycled row already carries its ViewHold, so the findViewById lookups run once per
        // row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.myupload_yuepu_item, null);

            viewHold = new ViewHold();
            viewHold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHold.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            viewHold.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            viewHold.tv_zancount = (TextView) convertView.findViewById(R.id.tv_zancount);

            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }

        if (item != null) {
            viewHold.tv_title.setText(item.getOpernName());
            viewHold.tv_type.setText(item.getOpernCategory());
            viewHold.tv_author.setText(item.getComposer());

            // A blank praise count shows 0, as a fresh row does.
            if (!StringUtil.isNullWithTrim(item.getPraiseCount())) {
                viewHold.tv_zancount.setText(item.getPraiseCount());
            } else {
                viewHold.tv_zancount.setText("0");
            }

            // Kept under its own key so it does not overwrite the ViewHold stored with setTag.
            convertView.setTag(R.id.tag_myup_yuepu_item, item);
        }
        return convertView;
    }

    class ViewHold {
        TextView tv_title;
        TextView tv_type;
        TextView tv_author;
        TextView tv_zancount;
    }
}
