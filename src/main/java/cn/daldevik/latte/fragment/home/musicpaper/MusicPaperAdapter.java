/*
 * Binds a list of score page files to grid cells, each showing one page image fetched over HTTP,
 * with a placeholder while it loads. getView reuses recycled cells through a holder stored as the
 * view's tag, then starts an xUtils BitmapUtils display for the file at that position. Each cell
 * also carries its file object under a separate keyed tag, so code holding only the view can
 * recover it.
 */
package cn.daldevik.latte.fragment.home.musicpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.MusicPaperFiles;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class MusicPaperAdapter extends ListAdapter<MusicPaperFiles> {
    /**
     * Activity kept alongside the base class context; used here for bitmap loading and for
     * resources.
     */
    Context context;

    public MusicPaperAdapter(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mList and mContext come from ListAdapter; the list must be filled through setList before
        // the grid asks for views.
        MusicPaperFiles item = mList.get(position);
        ViewHold viewHold;
        if (convertView == null) {
            // Inflated with no parent, so the row layout's root layout params are not applied from
            // a parent.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.yp_detail_item, null);
            viewHold = new ViewHold();
            viewHold.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(viewHold);
        } else {
            // A recycled cell already holds its holder, so the image view lookup is skipped.
            viewHold = (ViewHold) convertView.getTag();
        }
        if (item != null) {
            BitmapUtils bitmaputils = new BitmapUtils(context);
            BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_up_qupu);
            displayConfig.setLoadingDrawable(drawable);
            // The image URL is the fixed image prefix with the file code appended, and the loading
            // drawable shows until the bitmap arrives.
            bitmaputils.display(viewHold.iv_img, "http://dss.example/mppic/" + item.getOpernFileCode(), displayConfig);
            /** 将每个乐谱set到 其tag标签*/
            convertView.setTag(R.id.tag_myup_yuepu_item, item);
        }

        return convertView;
    }

    class ViewHold {
        ImageView iv_img;
    }
}
