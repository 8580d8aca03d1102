package cn.daldevik.latte.im.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.im.service.IMChatService;
import cn.daldevik.latte.im.service.IMContactService;
import cn.daldevik.latte.im.service.IMSystemMsgService;
import cn.daldevik.latte.im.service.ReConnectService;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.FTApplication;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 登录即时通讯: connects to the chat server with the login settings and logs in as
 * username/ft. On success it starts the chat services, keeps the settings
 * (FTApplication.loginConfig), has the login screen save its auto-login data and opens the main
 * screen; otherwise it tells why, and closes the login screen's waiting dialog (pd_close).
 */
public class LoginTask extends AsyncTask<String, Integer, Integer> {

	private static final String TAG = "LoginTask";

	public static final int LOGIN_OK = 0;
	public static final int LOGIN_ERROR_ACCOUNT_PASS = 1;
	public static final int SERVER_UNAVAILABLE = 2;

	private Context context;
	private LoginConfig loginConfig;
	private Dialog pd;

	public LoginTask(Context context, LoginConfig loginConfig) {
		this.context = context;
		this.loginConfig = loginConfig;
	}

	public LoginTask(Activity activity, LoginConfig loginConfig, Dialog pd) {
		this(activity, loginConfig);
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		if (pd != null) {
			pd.show();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		return login();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (pd != null) {
			pd.dismiss();
		}
		switch (result) {
		case LOGIN_OK:
			FTApplication.loginConfig = loginConfig;
			if (context instanceof LoginActivity) {
				((LoginActivity) context).loginSeccess();
			}
			context.startService(new Intent(context, IMContactService.class));
			context.startService(new Intent(context, IMChatService.class));
			context.startService(new Intent(context, ReConnectService.class));
			context.startService(new Intent(context, IMSystemMsgService.class));
			Intent intent = new Intent(context, MainActivity.class);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return;
		case LOGIN_ERROR_ACCOUNT_PASS:
			ToastMaster.popTextToast(context, R.string.message_invalid_username_password);
			break;
		default:
			ToastMaster.popTextToast(context, R.string.message_server_unavailable);
			break;
		}
		context.sendBroadcast(new Intent("pd_close"));
	}

	/**
	 * A new connection for the settings (an earlier one is closed first), then connect and log in.
	 * The server refuses a wrong user name or password with a SASL failure.
	 */
	private Integer login() {
		XmppConnectionManager manager = XmppConnectionManager.getInstance();
		manager.disconnect();
		XMPPConnection connection = manager.init(loginConfig);
		try {
			connection.connect();
		} catch (XMPPException e) {
			Log.e(TAG, "connect failed", e);
			return SERVER_UNAVAILABLE;
		}
		try {
			connection.login(loginConfig.getUsername(), loginConfig.getPassword(),
					XmppConnectionManager.RESOURCE);
			return LOGIN_OK;
		} catch (Exception e) {
			Log.e(TAG, "login failed", e);
			connection.disconnect();
			if (String.valueOf(e.getMessage()).startsWith("SASL authentication")) {
				return LOGIN_ERROR_ACCOUNT_PASS;
			}
			return SERVER_UNAVAILABLE;
		}
	}

	/** 停止: closes the dialog and cancels the login if it still runs. */
	public void des() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		cancel(true);
	}
}
