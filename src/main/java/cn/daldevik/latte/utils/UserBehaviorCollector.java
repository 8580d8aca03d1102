package cn.daldevik.latte.utils;

import android.app.Activity;

import cn.daldevik.latte.activity.PageMaskProvider;

/**
 * 用户行为采集: logs each page the user opens, by its page mask (@NavigationConfig mask) when it
 * has one, else by its class name.
 */
public class UserBehaviorCollector {
	public static void doOnCreate(Activity activity) {
		String page = activity instanceof PageMaskProvider ? ((PageMaskProvider) activity).getPageMask() : null;
		SLog.i("UserBehavior", "open " + (StringUtil.isNullWithTrim(page) ? activity.getClass().getName() : page)
				+ " at " + System.currentTimeMillis());
	}
}
