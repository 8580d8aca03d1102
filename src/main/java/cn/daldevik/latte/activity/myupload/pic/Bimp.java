package cn.daldevik.latte.activity.myupload.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片工具: the paths of the pictures picked for the score being built, and a picture read at a size
 * fit for the screen.
 */
public class Bimp {
	/** 已选图片的路径 */
	public static List<String> drr = new ArrayList<String>();

	/** Longest side, in pixels, a picture is read at. */
	private static final int MAX_SIDE = 1000;

	/**
	 * The picture at path, read at the largest halving of its size whose sides are at most MAX_SIDE
	 * pixels (a 4000 × 3000 photo comes back 1000 × 750).
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
