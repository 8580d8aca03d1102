/*
 * Finds the launcher activity through a MAIN/LAUNCHER query, as the system would, and starts it
 * under the test's application. It checks that the activity is LoginActivity and that its fields,
 * button and links are shown. The screen dump is printed so that a failing run shows the full text
 * the checks ran against.
 */
package cn.daldevik.latte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.support.ScreenDump;
import cn.daldevik.latte.widget.FTApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the manifest's launcher activity, found through the PackageManager, started
 * under FTApplication with the stubs running; prints what the screen shows and checks it is the
 * login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theLauncherShowsTheLoginScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Confirms the test runs under the app's own Application class and that its static
		// getInstance returns that same object.
		assertTrue(app instanceof FTApplication);
		assertEquals(app, FTApplication.getInstance());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		// Setting the class name makes the intent explicit before the activity is built from it.
		main.setClassName(app, launcher.activityInfo.name);
		Activity screen = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		String shown = ScreenDump.of(screen);
		System.out.println(shown);

		assertEquals(LoginActivity.class, screen.getClass());
		for (String line : new String[] { "field: \"\" (hint: 请输入用户名/手机号)", "field: \"\" (hint: 请输入密码)",
				"button: 登录", "link: 注册新用户", "link: 忘记密码？" }) {
			// Each expected line has to be followed by a newline, so a longer line that only
			// starts with it does not pass.
			assertTrue(line + " missing from\n" + shown, shown.contains(line + "\n"));
		}
	}
}
