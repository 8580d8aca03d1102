/*
 * Walks the forgotten-password flow from the web login to a new password, then checks both
 * passwords against the login backend. An interceptor, added to the shared HTTP client before each
 * test and removed after it, records the scheme and URI of every request. The first test uses that
 * list to check that calls under /app/app/user/ went over https. That test passes the picture and
 * SMS steps on ForgottenPassword with RegisterActivityTest's helper and then fills
 * NewPasswordActivity. The second test goes straight to NewPasswordActivity with a code from
 * RegisterStub and checks that two different passwords leave the old one working.
 */
package cn.daldevik.latte.activity;

import static cn.daldevik.latte.activity.LoginSsoActivityTest.jsObj;
import static cn.daldevik.latte.activity.LoginSsoActivityTest.opened;
import static cn.daldevik.latte.activity.RegisterActivityTest.passTheSmsStep;
import static cn.daldevik.latte.activity.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.daldevik.latte.R;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.AppConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.ExecutionContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The web login's forgotten-password link: phone and picture code, the SMS code, a new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgottenPasswordTest {

	/** Each request of the app's HTTP client: its scheme and its path. */
	private final List<String> sent = new CopyOnWriteArrayList<String>();
	/**
	 * The target host comes from the execution context because the request line holds only the
	 * URI; the copy-on-write list lets requests made off the test thread add entries while the
	 * test reads them.
	 */
	private final HttpRequestInterceptor watch = (request, context) -> sent.add(((HttpHost) context
			.getAttribute(ExecutionContext.HTTP_TARGET_HOST)).getSchemeName() + " " + request.getRequestLine().getUri());

	@Before
	public void noPictureYet() {
		// Clears any stored picture-code cookie, so the picture step starts without one left by an
		// earlier test.
		AppConfig.CODE_COOKIE = null;
		HttpHandler.HTTPCLIENT.addRequestInterceptor(watch);
	}

	@After
	public void stopWatching() {
		// Removes the interceptors whose class is the class of watch's lambda, which includes the
		// one added before the test.
		HttpHandler.HTTPCLIENT.removeRequestInterceptorByClass(watch.getClass());
	}

	@Test
	public void thePictureAndSmsCodesSetANewPasswordThatLogsInInsteadOfTheOld() throws Exception {
		// A fresh phone number, registered with the old password.
		String phone = RegisterStub.newUser("old12345");
		LoginSsoActivity sso = Robolectric.buildActivity(LoginSsoActivity.class).setup().get();
		// The page's forgotten-password call starts ForgottenPassword, which opened then checks,
		// builds and starts.
		jsObj(sso).forgottenPassword();
		ForgottenPassword one = opened(sso, ForgottenPassword.class);
		// Fills in the phone number and the picture and SMS codes on the first screen.
		passTheSmsStep(one, phone);
		Wait.until("the new password screen", 10000, () -> shadowOf(one).peekNextStartedActivity() != null);
		one.stopTimer(); // its ticks would reach later tests
		Intent intent = shadowOf(one).getNextStartedActivity();
		assertEquals(NewPasswordActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent, with its extras, is replayed to build the second screen.
		NewPasswordActivity two = Robolectric.buildActivity(NewPasswordActivity.class, intent).setup().get();
		type(two, R.id.et_newpassword, "new12345");
		type(two, R.id.et_repassword, "new12345");
		two.findViewById(R.id.btn_submit).performClick();
		// The screen finishes once the new password has been accepted.
		Wait.until("the new password", 10000, two::isFinishing);
		assertEquals("新密码设置成功,重新登录", ShadowToast.getTextOfLatestToast());
		// login gives a value for a good password and null otherwise, so the new password must
		// work and the old one must fail.
		assertNotNull(RegisterStub.login(phone, "new12345"));
		assertNull(RegisterStub.login(phone, "old12345"));
		for (String request : sent) { // the phone, the codes and the new password go over https alone
			// Requests outside /app/app/user/ may use either scheme.
			assertTrue(request, !request.contains("/app/app/user/") || request.startsWith("https "));
		}
	}

	@Test
	public void twoDifferentPasswordsChangeNothing() throws Exception {
		String phone = RegisterStub.newUser("old12345");
		ForgottenPassword one = Robolectric.buildActivity(ForgottenPassword.class).setup().get();
		// launch takes the phone number and an SMS code sent through the stub, skipping the first
		// screen's steps.
		NewPasswordActivity.launch(one, phone, RegisterStub.sendCode(phone));
		NewPasswordActivity two = Robolectric.buildActivity(NewPasswordActivity.class,
				shadowOf(one).getNextStartedActivity()).setup().get();
		type(two, R.id.et_newpassword, "new12345");
		type(two, R.id.et_repassword, "new54321");
		two.findViewById(R.id.btn_submit).performClick();
		// No request is awaited; a short idle lets the comparison run and its toast show.
		Wait.idleFor(300);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(two.isFinishing());
		// The old password still logs in, so nothing was sent.
		assertNotNull(RegisterStub.login(phone, "old12345"));
	}
}
