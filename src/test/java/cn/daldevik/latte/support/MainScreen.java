package cn.daldevik.latte.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.widget.FTApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen as the login opens it, for a user who logs in on the login screen. */
public final class MainScreen {

	private MainScreen() {
	}

	/** Logs the user in (LoginScreen), opens the screen the login starts and waits for the profile. */
	public static ActivityController<MainActivity> open(String user, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginScreen.logIn(user, password);
		if (!LoginScreen.opensAScreenOr("账号或密码错误")) {
			throw new AssertionError("login refused for " + user);
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		Wait.until("the main screen's profile", 10000, () -> ((FTApplication) app).my_id != null);
		return main;
	}
}
