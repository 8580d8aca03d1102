/*
 * Holds shared display presets for Universal Image Loader, each cached in memory and on disk. They
 * differ in placeholder drawable, corner radius and bitmap config. All are public static fields
 * that any caller can reassign.
 */
package cn.daldevik.latte.utils;

import android.graphics.Bitmap;

import cn.daldevik.latte.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderSetting {

	/**
	 * RoundedBitmapDisplayer takes its corner radius in pixels, here 120; RGB_565 stores 2 bytes
	 * per pixel against the 4 of ARGB_8888, with no alpha.
	 */
	public static  DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.home_himg)
			.showImageForEmptyUri(R.drawable.home_himg)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageOnFail(R.drawable.home_himg).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(120))
			.build();
	
	/**
	 * Unlike options, no loading, empty-URI or failure drawables are set here, and the corner
	 * radius is 360.
	 */
	public static  DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
	        .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(360))
			.build();
	
	public static  DisplayImageOptions optionsNotRound = new DisplayImageOptions.Builder()
	        .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	
	
	public static  DisplayImageOptions options_yc = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.home_himg)
			.showImageForEmptyUri(R.drawable.home_himg)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageOnFail(R.drawable.home_himg).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(90))
			.build();

	
	/**
	 * The only preset using ARGB_8888, which keeps alpha, and the only one with no scale type or
	 * rounding set.
	 */
	public static  DisplayImageOptions options_yuepu = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defeat_bg)
			.showImageForEmptyUri(R.drawable.defeat_bg)
			.showImageOnFail(R.drawable.defeat_bg).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();
	
	/**
	 * A single listener instance shared by all callers.
	 */
	public static AnimateFirstDisplayListener Animate = new AnimateFirstDisplayListener();
	
}
