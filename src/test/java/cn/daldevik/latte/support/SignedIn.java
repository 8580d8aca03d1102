package cn.daldevik.latte.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.widget.FTApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A user signed in on the login screen, on the main screen once it has loaded the profile (my_id). */
public final class SignedIn {

	private SignedIn() {
	}

	public static MainActivity as(String user, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginScreen.logIn(user, password);
		Wait.until("the login", 30000, () -> shadowOf(app).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		Wait.until("the main screen's profile", 10000, () -> ((FTApplication) app).my_id != null);
		shadowOf(app).clearNextStartedActivities();
		return main;
	}

	/** A new user (RegisterStub.newUser), signed in. */
	public static MainActivity newUser() throws Exception {
		return as(RegisterStub.newUser("pass1234"), "pass1234");
	}
}
