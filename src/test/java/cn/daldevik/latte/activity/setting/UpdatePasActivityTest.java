/*
 * Changes a logged-in user's password from the Settings screen and checks the result against the
 * test server through RegisterStub's login. Each test logs in first, opens the change screen from
 * Settings' button and types the old password, the new one and its confirmation. Because the
 * session lives in the static HTTP client's cookie store, it is cleared after each test.
 */
package cn.daldevik.latte.activity.setting;

import static cn.daldevik.latte.support.LoginScreen.logIn;
import static cn.daldevik.latte.support.LoginScreen.opensAScreenOr;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.SettingActivity;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.support.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Changing the password from Settings (https mergepassword.do, old and new password). */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The signed-in session stays with the app's static client: end it, as the app's process end does. */
	@After
	public void forgetTheSession() {
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void theNewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		// A fresh user whose first password is abc123.
		String phone = RegisterStub.newUser("abc123");
		// The change request needs this logged-in session.
		logIn(phone, "abc123");
		assertTrue(opensAScreenOr("账号或密码错误"));

		UpdatePasActivity screen = open();
		type(screen, "abc123", "xyz789");
		// The success text comes from the string resources, and the test waits up to 10000 ms for
		// any toast that showed it.
		Wait.until("the answer", 10000, () -> ShadowToast.showedToast(app.getString(R.string.update_pas_success)));
		assertTrue(screen.isFinishing());
		// Afterwards the old password fails and the new one logs in.
		assertNull(RegisterStub.login(phone, "abc123"));
		assertNotNull(RegisterStub.login(phone, "xyz789"));
	}

	@Test
	public void aWrongOldPasswordGivesTheServersMessage() throws Exception {
		// 13800000001 with 123456 is an existing account on the test server.
		logIn("13800000001", "123456");
		assertTrue(opensAScreenOr("账号或密码错误"));
		UpdatePasActivity screen = open();
		type(screen, "000000", "xyz789");
		// The server's own message is shown, and the screen stays open.
		Wait.until("the answer", 10000, () -> ShadowToast.showedToast("原密码错误"));
		assertFalse(screen.isFinishing());
	}

	/** From Settings' 修改密码 button. */
	private UpdatePasActivity open() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The button starts the activity through the application, so the intent is read from the
		// app's shadow.
		settings.findViewById(R.id.btn_setting).performClick();
		return Robolectric.buildActivity(UpdatePasActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/**
	 * Types the old password, puts the same new password in both new-password fields and presses
	 * next.
	 */
	private static void type(UpdatePasActivity screen, String old, String password) {
		((EditText) screen.findViewById(R.id.dt_yuanpas)).setText(old);
		((EditText) screen.findViewById(R.id.dt_newpas)).setText(password);
		((EditText) screen.findViewById(R.id.dt_newpastwo)).setText(password);
		screen.findViewById(R.id.bt_next).performClick();
	}
}
