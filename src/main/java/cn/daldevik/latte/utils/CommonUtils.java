/*
 * Tracks open activities in a static list and tears the app down from it. finishProgram finishes
 * every registered activity, disconnects the XMPP connection when the manager instance is
 * non-null, then kills the process. finishProgramRestart first stops the four IM services and
 * starts LoginActivity, then hands off to finishProgram.
 */
package cn.daldevik.latte.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.service.IMChatService;
import cn.daldevik.latte.im.service.IMContactService;
import cn.daldevik.latte.im.service.IMSystemMsgService;
import cn.daldevik.latte.im.service.ReConnectService;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

	/**
	 * Holds strong references to each added activity until remove is called; an ArrayList allows
	 * duplicates, and remove drops only the first match.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void remove(Activity activity) {
		activityList.remove(activity);
	}

	public static void add(Activity activity) {
		activityList.add(activity);
	}

	public static List<Activity> getActivityList() {
		return activityList;
	}

	public static void finishProgram() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		if (XmppConnectionManager.getInstance() != null) {
			XmppConnectionManager.getInstance().disconnect();
		}
		// Ends the current process, so nothing after this call runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void finishProgramRestart(Context context) {
		stopConnectionService(context);
		Intent i;
		// Started before finishProgram because that call ends by killing the process.
		i = new Intent(context, LoginActivity.class);
		context.startActivity(i);
		// Any exception thrown inside finishProgram is swallowed here.
		try {
			finishProgram();
		} catch (Exception e) {

		}
	}

	public static void stopConnectionService(Context context) {
		Intent server = new Intent(context, IMContactService.class);
		context.stopService(server);
		Intent chatServer = new Intent(context, IMChatService.class);
		context.stopService(chatServer);
		Intent reConnectService = new Intent(context, ReConnectService.class);
		context.stopService(reConnectService);
		Intent imSystemMsgService = new Intent(context, IMSystemMsgService.class);
		context.stopService(imSystemMsgService);

	}
}
