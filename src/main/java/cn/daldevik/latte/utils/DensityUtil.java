package cn.daldevik.latte.utils;

import android.content.Context;

/**
 * 尺寸换算: dp to pixels at the screen's density, rounded to the nearest pixel.
 */
public class DensityUtil {
	public static int dip2px(Context context, float dpValue) {
		return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
	}
}
