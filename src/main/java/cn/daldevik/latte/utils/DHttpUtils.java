package cn.daldevik.latte.utils;

import com.lidroid.xutils.HttpUtils_2;

/**
 * Pairs an HttpUtils_2 instance with an upload id. Both are public and start unset.
 */
public class DHttpUtils {
	public HttpUtils_2 http;
	public int upload_id;

}
