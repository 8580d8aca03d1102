package cn.daldevik.latte.im.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import cn.daldevik.latte.im.manager.XmppConnectionManager;

/**
 * 下线提示: bound by the main screen when the account logged in on another phone (is_sso_login).
 * showDialog tells the user so; OK stops the chat services (stopConnectionService), drops the
 * connection and opens the login screen again.
 */
public class ShowDialogService extends Service {

	private final MyBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public ShowDialogService getService1() {
			return ShowDialogService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(getApplicationContext())
				.setTitle("下线通知")
				.setMessage("您的账号已在其他设备登录，请重新登录")
				.setCancelable(false)
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendBroadcast(new Intent("stopConnectionService"));
						XmppConnectionManager.getInstance().disconnect();
						Intent login = getPackageManager().getLaunchIntentForPackage(getPackageName());
						login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(login);
					}
				}).create();
		// shown from a service, above the app's screens
		dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
}
