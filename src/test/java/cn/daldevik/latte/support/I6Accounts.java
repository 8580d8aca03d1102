package cn.daldevik.latte.support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.sso.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 6's logins: the login screen as a user fills it in, and plain requests to the running backend. */
public final class I6Accounts {

	private I6Accounts() {
	}

	/**
	 * Opens the login screen, types the account and password and taps 登录, as after a fresh start:
	 * earlier toasts and screens and the cookies of earlier sessions (which the app's process ends
	 * with) are gone.
	 */
	public static LoginActivity logIn(String user, String password) {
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

	/** A request to the backend replacement: a form POST, or a GET when form is null. */
	public static String call(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				body.write(b, 0, n);
			}
		}
		return body.toString("UTF-8");
	}
}
