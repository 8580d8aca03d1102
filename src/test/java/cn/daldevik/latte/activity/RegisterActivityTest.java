/*
 * Walks the two-step registration. The web login's registerUser bridge opens RegisterActivity,
 * where phone and picture code request an SMS code, and that code leads to RegisterTwoActivity for
 * nickname and password. The picture's text comes back from RegisterStub through the session
 * cookie that the picture fetch stores in AppConfig.CODE_COOKIE, so captcha() waits for that
 * cookie. Results are checked on the stub server (login, stored user, SMS codes) and through
 * toasts and finishing state. The type helper is also used by the password-change test.
 */
package cn.daldevik.latte.activity;

import static cn.daldevik.latte.activity.LoginSsoActivityTest.jsObj;
import static cn.daldevik.latte.activity.LoginSsoActivityTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import cn.daldevik.latte.R;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.AppConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The web login's register link: phone and picture code, the SMS code, then nickname and password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void noPictureYet() {
		// Clearing the static cookie makes captcha() wait for this test's own picture fetch
		// instead of reading a cookie left by an earlier test.
		AppConfig.CODE_COOKIE = null;
	}

	@Test
	public void thePictureAndSmsCodesRegisterANewUserWhoLogsIn() throws Exception {
		String phone = RegisterStub.newPhone();
		LoginSsoActivity sso = Robolectric.buildActivity(LoginSsoActivity.class).setup().get();
		// registerUser is the bridge call behind the login page's register link; opened then
		// builds the activity it started.
		jsObj(sso).registerUser();
		RegisterActivity one = opened(sso, RegisterActivity.class);
		passTheSmsStep(one, phone);
		Wait.until("the second step", 10000, one::isFinishing);
		one.stopTimer(); // its ticks would reach later tests
		// The intent started by the first step carries phone and SMS code into the second screen.
		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class,
				shadowOf(one).getNextStartedActivity()).setup().get();
		type(two, R.id.et_nicheng, "小新");
		type(two, R.id.et_password, "abc12345");
		two.findViewById(R.id.btn_register).performClick();
		Wait.until("registered", 10000, two::isFinishing);
		// login returns the session, or null when refused as the other tests assert; user reads
		// the stored profile, whose userName must be the nickname typed.
		JSONObject user = RegisterStub.user(RegisterStub.login(phone, "abc12345"));
		assertEquals("小新", user.getString("userName"));
	}

	@Test
	public void aRefusedRegistrationSaysSoAndKeepsItsScreen() throws Exception {
		String phone = RegisterStub.newPhone();
		// A plain Activity is enough to launch from, since this test starts at the second step and
		// skips the SMS step.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		RegisterTwoActivity.launch(from, phone, "000000"); // a code the server no longer takes
		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		type(two, R.id.et_nicheng, "小新");
		type(two, R.id.et_password, "abc12345");
		two.findViewById(R.id.btn_register).performClick();
		Wait.until("the refusal", 10000, () -> "哦哦,注册失败,再来一次".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(two.isFinishing());
		// The refused registration must leave no account that can log in.
		assertNull(RegisterStub.login(phone, "abc12345"));
	}

	@Test
	public void aWrongPictureCodeSendsNoSms() throws Exception {
		String phone = RegisterStub.newPhone();
		LoginSsoActivity sso = Robolectric.buildActivity(LoginSsoActivity.class).setup().get();
		jsObj(sso).registerUser();
		RegisterActivity one = opened(sso, RegisterActivity.class);
		String captcha = captcha();
		// The wrong code can never equal the real one: 0000, or 1111 when the picture itself reads
		// 0000.
		askSmsCode(one, phone, captcha.equals("0000") ? "1111" : "0000");
		Wait.until("the refusal", 10000, () -> "图片验证码异常".equals(ShadowToast.getTextOfLatestToast()));
		// No stored SMS code and a still-enabled send button show that the request stopped before
		// any countdown began.
		assertNull(RegisterStub.smsCode(phone));
		assertTrue(((Button) one.findViewById(R.id.btn_yzm)).isEnabled());
	}

	/** The text of the picture the screen fetched (RemoteImageView keeps its session in CODE_COOKIE). */
	static String captcha() throws Exception {
		// The cookie appears only once the screen has fetched its picture; until then there is no
		// text to look up.
		Wait.until("the picture", 10000, () -> AppConfig.CODE_COOKIE != null);
		return RegisterStub.captcha(AppConfig.CODE_COOKIE);
	}

	/** Types phone and picture code, then asks for the SMS code. */
	static void askSmsCode(Activity a, String phone, String captcha) {
		type(a, R.id.et_phone, phone);
		type(a, R.id.et_imageyzm, captcha);
		a.findViewById(R.id.btn_yzm).performClick();
	}

	/** Asks for the SMS code with the picture's text, then types the code sent and presses next. */
	static void passTheSmsStep(Activity a, String phone) throws Exception {
		askSmsCode(a, phone, captcha());
		Button yzm = (Button) a.findViewById(R.id.btn_yzm);
		// The button switching to the countdown text marks that the server accepted the request,
		// so an SMS code now exists to read.
		Wait.until("the countdown", 10000, () -> yzm.getText().toString().startsWith("剩余"));
		type(a, R.id.et_yzm, RegisterStub.smsCode(phone));
		a.findViewById(R.id.btn_next).performClick();
	}

	/**
	 * Sets the text directly; no key events are sent, only the text change.
	 */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
