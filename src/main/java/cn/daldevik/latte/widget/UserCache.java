package cn.daldevik.latte.widget;

import android.content.Context;

/**
 * 用户缓存: the holder FTApplication creates for the signed-in user's data. The app keeps that
 * data in FTApplication itself (my_id, my_name …) and UserInfoDB, so this holds nothing yet.
 */
public class UserCache {
	public UserCache(Context context) {
	}
}
