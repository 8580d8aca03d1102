/*
 * Logs in through LoginActivity against the test server by using the shared LoginScreen helpers,
 * then checks which screen starts, the XMPP connection's user, the chat service and the saved
 * user_info preference. user_info holds phone, password and two Y/N flags joined by "-". The
 * remembered-password and automatic-login tests seed this value before the screen is built. A
 * static flag and the static HTTP client's cookies persist across tests, so both are reset.
 */
package cn.daldevik.latte.activity.register_login;

import static cn.daldevik.latte.support.LoginScreen.logIn;
import static cn.daldevik.latte.support.LoginScreen.opensAScreenOr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.service.IMChatService;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.FTApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in from LoginActivity: by account and password, remembered and automatic, QQ and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final FTApplication app = (FTApplication) RuntimeEnvironment.getApplication();

	/** The signed-in session stays with the app's static client: end it, as the app's process end does. */
	@After
	public void forgetTheSession() {
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void aStudentLogsInWithPhoneAndPasswordAndReachesTheMainScreen() throws Exception {
		// opensAScreenOr is true when a screen opens, and false when the given error text appears
		// instead.
		logIn("13800000002", "123456");
		assertTrue(opensAScreenOr("账号或密码错误"));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The XMPP user is the account id at the chat domain, followed by the connection's fixed
		// resource.
		assertEquals("10002@im.latte.example/" + XmppConnectionManager.RESOURCE,
				XmppConnectionManager.getInstance().getConnection().getUser());
		assertTrue(shadowOf(app).getAllStartedServices().stream()
				.anyMatch(s -> IMChatService.class.getName().equals(s.getComponent().getClassName())));
		// A successful login saves the phone, the password and two Y flags joined by "-".
		assertEquals("13800000002-123456-Y-Y", app.sp3.getString("user_info", ""));
	}

	@Test
	public void aWrongPasswordGivesTheErrorText() throws Exception {
		logIn("13800000002", "654321");
		assertFalse(opensAScreenOr("账号或密码错误"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aUserWhoIsNotAStudentIsRefused() throws Exception {
		logIn("13900000001", "123456");
		assertFalse(opensAScreenOr(app.getString(R.string.user_type_error)));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The refusal leaves the static isnotStu flag set, so it is reset by hand for the tests
		// that follow.
		FTApplication.isnotStu = false;
	}

	@Test
	public void anEmptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
		// A password of one space counts as empty.
		logIn("13800000002", " ");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// No dialog appeared, so the check happened before any request was made.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theNextStartLogsInByItselfWithTheSavedAccount() throws Exception {
		// A trailing Y asks for automatic login, so simply building the screen fills the fields
		// and logs in.
		app.sp3.edit().putString("user_info", "13800000003-123456-Y-Y").commit();
		LoginActivity login = start();
		assertEquals("13800000003", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
		assertTrue(opensAScreenOr("账号或密码错误"));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("10003@im.latte.example/" + XmppConnectionManager.RESOURCE,
				XmppConnectionManager.getInstance().getConnection().getUser());
	}

	@Test
	public void aRememberedPasswordWithoutAutoLoginOnlyFillsTheFields() throws Exception {
		// With a trailing N the saved password only fills the field, and nothing starts within 500
		// ms.
		app.sp3.edit().putString("user_info", "13800000003-123456-Y-N").commit();
		LoginActivity login = start();
		assertEquals("123456", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		Wait.idleFor(500);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
		// a password may itself hold the separator
		app.sp3.edit().putString("user_info", "13800000003-12-34-Y-N").commit();
		// "13800000003-12-34-Y-N" yields the password "12-34": only the first part is the phone,
		// and the last two parts are the flags.
		assertEquals("12-34", ((EditText) start().findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void qqAndWeChatAnswerThroughTheirSignInServices() throws Exception {
		LoginActivity login = start();
		login.findViewById(R.id.iv_wx).performClick();
		// WeChat is checked locally, and its absence is reported as a toast.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.iv_qq).performClick();
		Wait.idleFor(300);
		// QQ answers with an error, which the screen takes quietly: no login starts
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Builds a fresh LoginActivity on each call, so the saved user_info is read again.
	 */
	private LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
	}
}
