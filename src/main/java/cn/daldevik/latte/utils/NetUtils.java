/*
 * Answers connection questions from the network ConnectivityManager reports as active; both checks
 * go through activeNetwork and treat a missing service or no active network as not connected.
 */
package cn.daldevik.latte.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态: whether the device has a network connection now, and whether it is Wi-Fi.
 */
public class NetUtils {
	public static boolean checkConnection(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A connected mobile network gives false here but true from checkConnection.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
