package cn.daldevik.latte.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.utils.NetUtils;

/**
 * 登录界面的基类: the XMPP login settings, and the checks of the memory card and the network.
 * onCreate adds no content, so subclasses may still call requestWindowFeature after it.
 */
public class ActivitySupport extends Activity {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/**
	 * The XMPP server from the xmpp_* resources, and the default choices (remember, auto-login,
	 * invisible) from the is_* resources. The account is set by the caller.
	 */
	public LoginConfig getLoginConfig() {
		LoginConfig loginConfig = new LoginConfig();
		loginConfig.setXmppHost(getResources().getString(R.string.xmpp_host));
		loginConfig.setXmppPort(getResources().getInteger(R.integer.xmpp_port));
		loginConfig.setXmppServiceName(getResources().getString(R.string.xmpp_service_name));
		loginConfig.setRemember(getResources().getBoolean(R.bool.is_remember));
		loginConfig.setAutoLogin(getResources().getBoolean(R.bool.is_autologin));
		loginConfig.setNovisible(getResources().getBoolean(R.bool.is_novisible));
		return loginConfig;
	}

	/**
	 * 检查存储卡: a toast when none is mounted, since pictures and videos are kept there.
	 */
	public void checkMemoryCard() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(context, "存储卡不可用，部分功能将无法使用", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 检查网络: true when a network is connected, otherwise a toast and false.
	 */
	public boolean validateInternet() {
		if (NetUtils.checkConnection(context)) {
			return true;
		}
		Toast.makeText(context, "网络连接不可用，请检查网络设置", Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * 退出程序: asks, then closes this screen and ends the process.
	 */
	public void isExit() {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton("取消", null).show();
	}
}
