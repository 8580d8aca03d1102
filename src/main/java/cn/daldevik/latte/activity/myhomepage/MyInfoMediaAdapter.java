/*
 * Binds InfoMedia items to grid or list rows that show a name, a like count and a size. Each row
 * keeps its views in a ViewHold stored in the view's tag, so a recycled row skips the lookups. A
 * translucent overlay is tinted on every bind.
 */
package cn.daldevik.latte.activity.myhomepage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.InfoMedia;
import cn.daldevik.latte.widget.RemoteImageView;

public class MyInfoMediaAdapter extends ListAdapter<InfoMedia> {

    public MyInfoMediaAdapter(Activity context) {
        super(context);
    }

    class ViewHold {
        TextView name;// 姓名
        TextView zan;// 点赞
        TextView size;
        RemoteImageView fmimage;
        RelativeLayout relayout_touming;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every bind reads the item at the given position from the list held by ListAdapter.
        InfoMedia item = mList.get(position);
        ViewHold viewHold;
        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.myinfomedia_item, null);
            viewHold = new ViewHold();
            viewHold.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHold.zan = (TextView) convertView.findViewById(R.id.tv_zan);
            viewHold.size = (TextView) convertView.findViewById(R.id.tv_size);
            viewHold.fmimage = (RemoteImageView) convertView.findViewById(R.id.iv_fm);
            viewHold.relayout_touming = (RelativeLayout) convertView.findViewById(R.id.relayout_touming);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // A null item leaves a recycled row showing its previous texts.
        if (item != null) {
            viewHold.name.setText(item.getName());
            viewHold.zan.setText(item.getZan());
            viewHold.size.setText(item.getSize());
            // Alpha ranges from 0 to 255, so 120 makes the overlay background a little under half
            // opaque. It is reapplied on each bind.
            viewHold.relayout_touming.getBackground().setAlpha(120);

        }
        return convertView;
    }
}
