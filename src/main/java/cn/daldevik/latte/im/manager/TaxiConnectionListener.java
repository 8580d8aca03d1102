package cn.daldevik.latte.im.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.jivesoftware.smack.ConnectionListener;

/**
 * 连接监听 on the logged-in connection (added by MainActivity). When the server closes the session
 * because the same account logged in elsewhere (a stream conflict), the main screen is told
 * (is_sso_login), so it shows the dialog of ShowDialogService. Losing the network is left to
 * ReConnectService.
 */
public class TaxiConnectionListener implements ConnectionListener {

	private static final String TAG = "TaxiConnectionListener";

	private Context context;

	public TaxiConnectionListener(Context context) {
		this.context = context;
	}

	@Override
	public void connectionClosed() {
		Log.i(TAG, "connection closed");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.i(TAG, "connection closed on error: " + e.getMessage());
		if (e.getMessage() != null && e.getMessage().contains("conflict")) {
			context.sendBroadcast(new Intent("is_sso_login"));
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionSuccessful() {
	}

	@Override
	public void reconnectionFailed(Exception e) {
	}
}
