/*
 * Opens one picture full screen in a dialog: the constructor only stores the URL, loader and
 * display options, and onCreate builds the view, stretches the window and hands the picture to the
 * loader; tapping the picture dismisses the dialog.
 */
package cn.daldevik.latte.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.daldevik.latte.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 作品图片的大图: shows the picture at picUrl over the whole screen; a tap closes it.
 */
public class EventPicDialog extends Dialog {

	private String mPicUrl;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public EventPicDialog(Context context, String picUrl, ImageLoader imageLoader,
			DisplayImageOptions options, int theme) {
		super(context, theme);
		mPicUrl = picUrl;
		mImageLoader = imageLoader;
		mOptions = options;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_event_pic);
		// Stretches the dialog window to the whole screen in both directions, whatever size the
		// theme would give it.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView image = (ImageView) findViewById(R.id.image);
		// Loading goes through the caller's ImageLoader and options, so caching and placeholders
		// follow the caller's setup.
		mImageLoader.displayImage(mPicUrl, image, mOptions);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
