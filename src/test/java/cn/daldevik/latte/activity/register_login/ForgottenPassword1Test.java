/*
 * Walks the two-step password reset through Robolectric against RegisterStub, which creates users,
 * records the SMS codes it sends and answers login attempts. The main test carries a registered
 * phone from the first screen into the second with the shared next helper, then sets a new
 * password and proves that only the new one logs in. The other two tests stop the flow early: one
 * at an unregistered phone and one at a missing code.
 */
package cn.daldevik.latte.activity.register_login;

import static cn.daldevik.latte.activity.RegisterActivityTest.type;
import static cn.daldevik.latte.activity.register_login.RegisterActivity1Test.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import cn.daldevik.latte.R;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password: a registered phone, the SMS code, a new password that then logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgottenPassword1Test {

	@Test
	public void theSmsCodeSetsANewPasswordThatLogsInInsteadOfTheOld() throws Exception {
		// Creates a registered user whose password is old12345 and returns the phone number.
		String phone = RegisterStub.newUser("old12345");
		ForgottenPassword1 one = Robolectric.buildActivity(ForgottenPassword1.class).setup().get();
		ForgottenPassword2 two = next(one, phone, ForgottenPassword2.class);
		two.findViewById(R.id.tv_get_code_sms).performClick();
		two.timer.cancel(); // the countdown's ticks would reach later tests
		// The code is requested asynchronously, so the test polls the stub for up to 10000 ms
		// before typing what it recorded.
		Wait.until("the SMS code", 10000, () -> RegisterStub.smsCode(phone) != null);
		type(two, R.id.et_code_sms, RegisterStub.smsCode(phone));
		type(two, R.id.et_pwd, "new12345");
		two.findViewById(R.id.bt_next).performClick();
		// The second screen closes itself once the server accepts the code and the new password.
		Wait.until("the new password", 10000, two::isFinishing);
		assertEquals("新密码设置成功,重新登录", ShadowToast.getTextOfLatestToast());
		// Success also closes the first step.
		assertTrue(one.isFinishing());
		// The stub's login answers for the new password and gives null for the old one.
		assertNotNull(RegisterStub.login(phone, "new12345"));
		assertNull(RegisterStub.login(phone, "old12345"));
	}

	@Test
	public void anUnregisteredPhoneGoesNoFurther() throws Exception {
		ForgottenPassword1 one = Robolectric.buildActivity(ForgottenPassword1.class).setup().get();
		// newPhone returns a number the stub has never registered.
		type(one, R.id.et_phone, RegisterStub.newPhone());
		Button nextButton = (Button) one.findViewById(R.id.bt_next);
		nextButton.performClick();
		// The refusal is written on the next button itself, not shown as a toast, and the button
		// is made unclickable.
		Wait.until("the refusal", 10000, () -> "此号码没有被注册".equals(nextButton.getText().toString()));
		assertFalse(nextButton.isClickable());
		assertNull(shadowOf(one).getNextStartedActivity());
	}

	@Test
	public void anEmptySmsCodeIsAskedFor() throws Exception {
		String phone = RegisterStub.newUser("old12345");
		// The second step is opened directly with only the phone extra, skipping the first step.
		ForgottenPassword2 two = Robolectric.buildActivity(ForgottenPassword2.class,
				new Intent().putExtra("phone", phone)).setup().get();
		type(two, R.id.et_pwd, "new12345");
		two.findViewById(R.id.bt_next).performClick();
		// The test idles 300 ms to let any click handling settle before reading the toast.
		Wait.idleFor(300);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// The new password must not have been set.
		assertNull(RegisterStub.login(phone, "new12345"));
	}
}
