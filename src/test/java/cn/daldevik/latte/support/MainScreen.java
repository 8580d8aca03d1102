package cn.daldevik.latte.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.fragment.home.FragmentCourse;
import cn.daldevik.latte.widget.FTApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen as the login opens it, for a user who logs in on the login screen. */
public final class MainScreen {

	private static ActivityController<MainActivity> open;

	private MainScreen() {
	}

	/** Logs the user in (LoginScreen), opens the screen the login starts and waits for the profile. */
	public static ActivityController<MainActivity> open(String user, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginScreen.logIn(user, password);
		if (!LoginScreen.opensAScreenOr("账号或密码错误")) {
			throw new AssertionError("login refused for " + user);
		}
		open = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		Wait.until("the main screen's profile", 10000, () -> ((FTApplication) app).my_id != null);
		return open;
	}

	/**
	 * Closes the screen opened last, with the home page's ad slider, whose timer outlives the screen,
	 * and waits for the requests it still has under way: they share one HTTP client with the next login.
	 */
	public static void close() throws InterruptedException {
		if (open != null) {
			page(open.get(), FragmentCourse.class).setUserVisibleHint(false);
			open.pause().stop().destroy();
			open = null;
		}
		CountDownLatch requestsDone = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(requestsDone::countDown);
		requestsDone.await(10, TimeUnit.SECONDS);
	}

	/** A page of the home tab (course home, discover, contests). */
	public static <T extends Fragment> T page(MainActivity main, Class<T> type) {
		Fragment home = main.getSupportFragmentManager().findFragmentByTag("FragmentViewPagerMain");
		for (Fragment f : home.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
