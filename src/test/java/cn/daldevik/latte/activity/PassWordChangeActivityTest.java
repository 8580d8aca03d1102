/*
 * Drives the password-change screen against RegisterStub's server. Each test makes a user whose
 * password is old12345, opens the screen the way its launch method starts it, fills the two
 * password fields and presses the button. Outcomes are judged by the screen's finishing state and
 * a toast, and above all by logging in through RegisterStub with the old and the new password.
 * That makes the stored password, not the UI, the final word. The open helper builds a login
 * screen first because launch needs an Activity to start from, then builds the screen from the
 * intent it recorded.
 */
package cn.daldevik.latte.activity;

import static cn.daldevik.latte.activity.RegisterActivityTest.type;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.daldevik.latte.R;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change password by phone and SMS code: the new password twice. */
@RunWith(RobolectricTestRunner.class)
public class PassWordChangeActivityTest {

	@Test
	public void theNewPasswordTwiceReplacesTheOld() throws Exception {
		// newUser gives the phone of a user registered with old12345, the password every later
		// login is checked against.
		String phone = RegisterStub.newUser("old12345");
		RegisterActivity.minstance = null; // the older register screen has not run in this process
		// sendCode returns the SMS code the stub issued for this phone, so the screen carries a
		// code the server accepts.
		PassWordChangeActivity screen = open(phone, RegisterStub.sendCode(phone));
		type(screen, R.id.et_password, "new12345");
		// et_nicheng takes the repeat here; it must equal et_password before the change is sent.
		type(screen, R.id.et_nicheng, "new12345");
		screen.findViewById(R.id.btn_register).performClick();
		// A successful change finishes the screen, so isFinishing (waited on for up to 10000 ms)
		// marks the server's answer; the logins then prove new works and old gives null.
		Wait.until("the change", 10000, screen::isFinishing);
		assertNotNull(RegisterStub.login(phone, "new12345"));
		assertNull(RegisterStub.login(phone, "old12345"));
	}

	@Test
	public void aDifferentRepeatChangesNothing() throws Exception {
		String phone = RegisterStub.newUser("old12345");
		PassWordChangeActivity screen = open(phone, RegisterStub.sendCode(phone));
		type(screen, R.id.et_password, "new12345");
		type(screen, R.id.et_nicheng, "new54321");
		screen.findViewById(R.id.btn_register).performClick();
		// No request should go out, so there is nothing to wait on; idling 500 ms lets queued work
		// run before checking that the screen stayed open.
		Wait.idleFor(500);
		assertFalse(screen.isFinishing());
		assertNotNull(RegisterStub.login(phone, "old12345"));
	}

	@Test
	public void aChangeTheServerRefusesKeepsTheScreen() throws Exception {
		String phone = RegisterStub.newUser("old12345");
		// Appending 9 always yields a different code, e.g. 123456 becomes 1234569, so the server
		// refuses the change.
		PassWordChangeActivity screen = open(phone, RegisterStub.sendCode(phone) + "9"); // not the code sent
		type(screen, R.id.et_password, "new12345");
		type(screen, R.id.et_nicheng, "new12345");
		screen.findViewById(R.id.btn_register).performClick();
		Wait.until("the refusal", 10000, () -> "密码设置失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertNotNull(RegisterStub.login(phone, "old12345"));
	}

	/** The screen as its launch(...) starts it, with this SMS code, after a login screen. */
	private static PassWordChangeActivity open(String phone, String code) throws Exception {
		// A set-up login screen serves as the Activity launch starts from, and its shadow records
		// the intent launch fires.
		Activity from = Robolectric.buildActivity(LoginSsoActivity.class).setup().get();
		PassWordChangeActivity.launch(from, phone, code);
		// getNextStartedActivity takes that intent off the queue, so each open call pairs with
		// exactly one launch.
		return Robolectric.buildActivity(PassWordChangeActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
	}
}
