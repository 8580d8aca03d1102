package cn.daldevik.latte.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.sso.HttpHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.Connection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in on the login screen as a user does (the backend over HTTP: RegisterStub). */
public final class LoginScreen {

	private LoginScreen() {
	}

	/** Every chat connection made since the first login, with the test (its application) that made it. */
	private static final Map<Connection, Application> CONNECTIONS = new ConcurrentHashMap<Connection, Application>();

	static {
		Connection.addConnectionCreationListener(c -> CONNECTIONS.put(c, RuntimeEnvironment.getApplication()));
	}

	/**
	 * Opens the login screen, types the account and password and taps 登录, as after a fresh start:
	 * earlier toasts and screens, the cookies, the background calls still queued (the login's own
	 * requests share HttpHandler's one connection) and the chat connections of earlier tests, also
	 * those XmppConnectionManager.init let go (which the app's process ends with), are gone. A chat
	 * connection left open would be replaced when the same user logs in again, and its "logged in
	 * elsewhere" notice would reach the new session. Connections this test made (another user's
	 * client) stay.
	 */
	public static LoginActivity logIn(String user, String password) throws Exception {
		SignedIn.settle();
		CONNECTIONS.forEach((c, test) -> {
			if (test != RuntimeEnvironment.getApplication()) {
				CONNECTIONS.remove(c);
				if (c.isConnected()) {
					c.disconnect();
				}
			}
		});
		ShadowToast.reset();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** Waits until the login has opened a screen (true) or shown the toast (false). */
	public static boolean opensAScreenOr(String toast) throws Exception {
		Wait.until("a screen or " + toast, 30000, () -> shadowOf(RuntimeEnvironment.getApplication())
				.peekNextStartedActivity() != null || ShadowToast.showedToast(toast));
		return !ShadowToast.showedToast(toast);
	}
}
