/*
 * Displays one full-size score page image, downloaded with xUtils BitmapUtils, with a progress
 * view while it loads and a fallback image on failure. The page file and its position travel in
 * the arguments bundle, so a fragment rebuilt by the system through the empty constructor reads
 * the same values in onCreateView. The load callback hides the progress view once the image
 * arrives or fails, and sets the result on the image view itself.
 */
package cn.daldevik.latte.fragment.home.musicpaper;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.MusicPaperFiles;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

@SuppressLint("ValidFragment")
public class MusicPaperFragment extends Fragment {
    private int pos;
    private MusicPaperFiles mYuePu;
    private ImageView iv_qp;
    private View progressBar1;

    /** For the system, which re-creates the fragment with its arguments after a rotation or process death. */
    public MusicPaperFragment() {
    }

    /**
     * Stores the values both in fields and in the arguments; onCreateView overwrites the fields
     * from the arguments, so the bundle is what counts.
     */
    public MusicPaperFragment(int position, MusicPaperFiles image) {
        this.pos = position;
        this.mYuePu = image;
        Bundle args = new Bundle();
        args.putInt("pos", position);
        // putSerializable requires MusicPaperFiles to be Serializable.
        args.putSerializable("image", image);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be present; a fragment made through the empty constructor without a
        // bundle would get null here.
        pos = getArguments().getInt("pos");
        mYuePu = (MusicPaperFiles) getArguments().getSerializable("image");
        View view = inflater.inflate(R.layout.yp_show_item, container, false);
        initView(view);
        return view;
    }

    public void initView(View v) {
        iv_qp = (ImageView) v.findViewById(R.id.iv_qp);
        progressBar1 = v.findViewById(R.id.progressBar1);
        BitmapUtils bitmaputils = new BitmapUtils(getActivity());
        BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.defeat_bg);
        // This drawable is what onLoadFailed receives and places in the image view.
        displayConfig.setLoadFailedDrawable(drawable);
        bitmaputils.display(iv_qp, "http://dss.example/mppic/" + mYuePu.getOpernFileCode(), displayConfig, new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                progressBar1.setVisibility(View.GONE);
                // The callback sets the bitmap on iv_qp directly once the load completes.
                iv_qp.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(View view, String uri, Drawable drawable) {
                progressBar1.setVisibility(View.GONE);
                iv_qp.setImageDrawable(drawable);
            }

            @Override
            public void onLoading(View container, String uri, BitmapDisplayConfig config, long total, long current) {
                // Called as bytes arrive; it only keeps the progress view visible, without showing
                // the current and total counts.
                progressBar1.setVisibility(View.VISIBLE);

            }
        });
    }

}
