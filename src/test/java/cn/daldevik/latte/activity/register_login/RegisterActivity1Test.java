/*
 * Walks registration through Robolectric against RegisterStub, from the phone number through the
 * SMS code to the password. The next helper is shared with the forgotten-password tests: it types
 * a phone into a first step, waits for the second step's intent and builds that activity from it.
 * The remaining tests open the second step directly with a phone extra, and each checks one
 * refusal and that no account was created.
 */
package cn.daldevik.latte.activity.register_login;

import static cn.daldevik.latte.activity.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register: a new phone, the SMS code, a password; the new user then logs in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivity1Test {

	@Test
	public void aNewPhoneRegistersWithTheSmsCodeAndThenLogsIn() throws Exception {
		// A fresh number, so the first step lets it through.
		String phone = RegisterStub.newPhone();
		RegisterActivity1 one = Robolectric.buildActivity(RegisterActivity1.class).setup().get();
		RegisterActivity2 two = next(one, phone, RegisterActivity2.class);
		two.findViewById(R.id.tv_get_code_sms).performClick();
		two.timer.cancel(); // the countdown's ticks would reach later tests
		Wait.until("the SMS code", 10000, () -> RegisterStub.smsCode(phone) != null);
		type(two, R.id.et_code_sms, RegisterStub.smsCode(phone));
		type(two, R.id.et_pwd, "abc12345");
		two.findViewById(R.id.bt_next).performClick();
		// The second step finishes itself once the server accepts the code and the password.
		Wait.until("registered", 10000, two::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(one.isFinishing());
		// The new password's login session leads to a user record whose phone is the one
		// registered.
		assertEquals(phone, RegisterStub.user(RegisterStub.login(phone, "abc12345")).getString("phone"));
	}

	@Test
	public void aRegisteredPhoneIsRefused() throws Exception {
		RegisterActivity1 one = Robolectric.buildActivity(RegisterActivity1.class).setup().get();
		// 13800000001 is already registered on the test server.
		type(one, R.id.et_phone, "13800000001");
		one.findViewById(R.id.bt_next).performClick();
		TextView show = (TextView) one.findViewById(R.id.tv_show);
		// The refusal appears in tv_show, and the next button is then made unclickable.
		Wait.until("the refusal", 10000, () -> "此号码已经被注册".equals(show.getText().toString()));
		assertFalse(one.findViewById(R.id.bt_next).isClickable());
		assertNull(shadowOf(one).getNextStartedActivity());
	}

	@Test
	public void aWrongSmsCodeRegistersNobody() throws Exception {
		String phone = RegisterStub.newPhone();
		RegisterActivity2 two = Robolectric.buildActivity(RegisterActivity2.class,
				new Intent().putExtra("phone", phone)).setup().get();
		two.findViewById(R.id.tv_get_code_sms).performClick();
		two.timer.cancel(); // the countdown's ticks would reach later tests
		Wait.until("the SMS code", 10000, () -> RegisterStub.smsCode(phone) != null);
		// Types a code that cannot match: "1111" if the sent code is "0000", otherwise "0000".
		type(two, R.id.et_code_sms, RegisterStub.smsCode(phone).equals("0000") ? "1111" : "0000");
		type(two, R.id.et_pwd, "abc12345");
		two.findViewById(R.id.bt_next).performClick();
		// The wrong code is reported by toast, the screen stays open and no login works
		// afterwards.
		Wait.until("the refusal", 10000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(two.isFinishing());
		assertNull(RegisterStub.login(phone, "abc12345"));
	}

	@Test
	public void anEmptyPasswordIsRefusedWithItsOwnMessage() throws Exception {
		String phone = RegisterStub.newPhone();
		RegisterActivity2 two = Robolectric.buildActivity(RegisterActivity2.class,
				new Intent().putExtra("phone", phone)).setup().get();
		// A code is present but the password is empty, so the password's own message is expected.
		type(two, R.id.et_code_sms, "1234");
		two.findViewById(R.id.bt_next).performClick();
		Wait.idleFor(300);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(two.isFinishing());
	}

	/** Types the phone into a first step, presses next and opens the second step it starts. */
	static <T extends Activity> T next(Activity one, String phone, Class<T> second) throws Exception {
		// type fills the given field of the activity, as imported from RegisterActivityTest.
		type(one, R.id.et_phone, phone);
		one.findViewById(R.id.bt_next).performClick();
		// Peeks rather than takes, so the intent is still there for the next line.
		Wait.until("the second step", 10000, () -> shadowOf(one).peekNextStartedActivity() != null);
		Intent intent = shadowOf(one).getNextStartedActivity();
		// Fails if the first step started any activity other than the expected second step.
		assertEquals(second.getName(), intent.getComponent().getClassName());
		// The second step is built from the started intent, so it receives whatever extras the
		// first step put on it.
		return Robolectric.buildActivity(second, intent).setup().get();
	}
}
