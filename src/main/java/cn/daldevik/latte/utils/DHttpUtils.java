package cn.daldevik.latte.utils;

import com.lidroid.xutils.HttpUtils;

/**
 * Pairs an HttpUtils instance with an upload id. Both are public and start unset.
 */
public class DHttpUtils {
	public HttpUtils http;
	public int upload_id;

}
