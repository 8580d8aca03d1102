package cn.daldevik.latte.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.LoginConfig;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 重连服务: follows the network. When it comes back and the chat connection is down, logs in again
 * with the settings of the last login; each change is announced with action_reconnect_state
 * (reconnect_state: true once connected, false while there is no connection).
 */
public class ReConnectService extends Service {

	private static final String TAG = "ReConnectService";

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				sendState(false);
				return;
			}
			final XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
			if (connection == null || connection.isAuthenticated()) {
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					reConnect(connection);
				}
			}).start();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	private synchronized void reConnect(XMPPConnection connection) {
		if (connection.isAuthenticated()) {
			return; // an earlier attempt has logged in meanwhile
		}
		LoginConfig config = XmppConnectionManager.getInstance().getLoginConfig();
		try {
			if (!connection.isConnected()) {
				connection.connect();
			}
			connection.login(config.getUsername(), config.getPassword(), XmppConnectionManager.RESOURCE);
			connection.sendPacket(new Presence(Presence.Type.available)); // IMContactService listens already
			sendState(true);
		} catch (Exception e) {
			Log.e(TAG, "reconnect failed", e);
			sendState(false);
		}
	}

	private void sendState(boolean connected) {
		Intent intent = new Intent("action_reconnect_state");
		intent.putExtra("reconnect_state", connected);
		sendBroadcast(intent);
	}
}
