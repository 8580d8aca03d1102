package cn.daldevik.latte.ztitlehelper;

import android.content.Context;

/**
 * 异步图片加载. FragmentCourse creates one for its picture slider and calls nothing on it; the
 * slider's pictures are loaded by ImageLoader.
 */
public class AsyncImageLoader {

	private Context mContext;

	public AsyncImageLoader(Context context) {
		mContext = context;
	}
}
