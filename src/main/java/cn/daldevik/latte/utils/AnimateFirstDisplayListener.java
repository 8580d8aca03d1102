package cn.daldevik.latte.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片首次显示动画: fades an image in the first time its URL is shown in this run; later
 * displays of the same URL show at once.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
		}
	}
}
