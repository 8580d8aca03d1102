package cn.daldevik.latte.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.widget.AppConfig;
import cn.daldevik.latte.widget.FTApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A student signed in on the login screen, as the course screens are reached, and the backend read
 * or written in that student's session (the app's cookies) the way the screens call it.
 */
public final class SignedIn {

	private SignedIn() {
	}

	/** A new student (no courses, an empty cart, nobody followed), signed in; gives the login screen. */
	public static LoginActivity newStudent() throws Exception {
		return logIn(RegisterStub.newUser("123456"));
	}

	/**
	 * Signs in with password 123456 and leaves the started main screen unopened; gives the login
	 * screen, from which the test starts the screens it drives.
	 */
	public static LoginActivity logIn(String user) throws Exception {
		LoginActivity login = LoginScreen.logIn(user, "123456");
		if (!LoginScreen.opensAScreenOr("账号或密码错误")) {
			throw new AssertionError(user + " not signed in");
		}
		shadowOf(login).clearNextStartedActivities();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return login;
	}

	/** Signs in and opens the main screen, whose profile sets FTApplication.my_id. */
	public static MainActivity as(String user, String password) throws Exception {
		return mainScreen(user, password).get();
	}

	/** Signs in and opens the main screen the login starts; gives its controller, the profile loaded. */
	static ActivityController<MainActivity> mainScreen(String user, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginScreen.logIn(user, password);
		Wait.until("the login", 30000, () -> shadowOf(app).peekNextStartedActivity() != null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		Wait.until("the main screen's profile", 15000, () -> ((FTApplication) app).my_id != null);
		shadowOf(app).clearNextStartedActivities();
		return main;
	}

	/** A new user (RegisterStub.newUser), signed in. */
	public static MainActivity newUser() throws Exception {
		return as(RegisterStub.newUser("pass1234"), "pass1234");
	}

	/** The screen the activity started last, opened; fails if it started another or none. */
	public static <T extends Activity> T opened(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Waits until the app's background tasks (AsyncTask's serial queue: DaldevikTask, LoginTask) and
	 * its queue of backend calls (HttpHandler's one thread and its one connection) have run what the
	 * screens left in them, so that no call of this test meets the next test's login on that
	 * connection; the answers then wait on the main looper.
	 */
	public static void settle() throws Exception {
		CountDownLatch tasksDone = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
		tasksDone.await(30, TimeUnit.SECONDS);
		if (HttpHandler.cookieManager != null) {
			HttpHandler.post(RuntimeEnvironment.getApplication(), "http://app.service.example/ds/ds/index/keepalived.do",
					AppConfig.SSO_SYNC_COOKIE_URL, null).get(30, TimeUnit.SECONDS);
		}
	}

	/** The backend's answer to a GET in the signed-in session. */
	public static String get(String path) throws Exception {
		return call(new HttpGet("http://app.service.example" + path));
	}

	/** The backend's answer to a form POST in the signed-in session. */
	public static String post(String path, String form) throws Exception {
		HttpPost post = new HttpPost("http://app.service.example" + path);
		post.setEntity(new StringEntity(form, "application/x-www-form-urlencoded", "UTF-8"));
		return call(post);
	}

	/** What an address (a picture, a video the app plays) serves in the signed-in session. */
	public static byte[] fetch(String url) throws Exception {
		return EntityUtils.toByteArray(execute(new HttpGet(url)));
	}

	private static String call(HttpRequestBase request) throws Exception {
		return EntityUtils.toString(execute(request), "UTF-8");
	}

	private static HttpEntity execute(HttpRequestBase request) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		client.setCookieStore(HttpHandler.HTTPCLIENT.getCookieStore());
		return client.execute(request).getEntity();
	}
}
