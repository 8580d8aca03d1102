package cn.daldevik.latte.support;

import android.support.v4.app.Fragment;

import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.fragment.home.FragmentCourse;

import org.robolectric.android.controller.ActivityController;

/** The main screen as the login opens it, for a user who logs in on the login screen. */
public final class MainScreen {

	private static ActivityController<MainActivity> open;

	private MainScreen() {
	}

	/** Logs the user in (LoginScreen), opens the screen the login starts and waits for the profile. */
	public static ActivityController<MainActivity> open(String user, String password) throws Exception {
		open = SignedIn.mainScreen(user, password);
		return open;
	}

	/**
	 * Closes the screen opened last, with the home page's ad slider, whose timer outlives the screen,
	 * and waits for the requests it still has under way: they share one HTTP client with the next login.
	 */
	public static void close() throws Exception {
		if (open != null) {
			page(open.get(), FragmentCourse.class).setUserVisibleHint(false);
			open.pause().stop().destroy();
			open = null;
		}
		SignedIn.settle();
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
