package cn.daldevik.latte.activity.myupload;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A chapter's picture grid on the upload screen: the full-height grid of the score pages, under the
 * name the upload screen and its layout use.
 */
public class MyGridView extends cn.daldevik.latte.fragment.home.musicpaper.MyGridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
