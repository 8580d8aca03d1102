/*
 * Keeps one process-wide HttpUtils that every caller shares, and attaches the MyCookieStore cookie
 * store before each use.
 */
package cn.daldevik.latte.http;

import android.util.Log;

import cn.daldevik.latte.request.MyCookieStore;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class DaldevikHttpUtils {
	public static HttpUtils mHttp = new HttpUtils();
	public static void loginOut(){
		mHttp.configCookieStore(MyCookieStore.cookieStore);
		// The logout response is only logged. Nothing else reacts to success or failure.
		mHttp.send(HttpRequest.HttpMethod.GET, "http://app.coursehost.example/app/logout", new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.v("DaldevikHttpUtils", "login out onFailure");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.v("DaldevikHttpUtils", "login out onSuccess");
			}
		});
	}
	public static HttpUtils getHttpUtils(){
		// The cookie store is set again before the shared instance is returned, so every caller
		// gets the same client and the same stored cookies.
		mHttp.configCookieStore(MyCookieStore.cookieStore);
		return mHttp;
	}
}
