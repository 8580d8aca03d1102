package cn.daldevik.latte.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Web login: the page in the WebView signs in and calls the "jsObj" bridge. A WebView runs no page
 * script here, so the test makes the page's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSsoActivityTest {

	@Test
	public void thePageSignsInAndLoginOkLogsIntoChatAndOpensTheMainScreen() throws Exception {
		String phone = RegisterStub.newUser("sso12345");
		LoginSsoActivity sso = Robolectric.buildActivity(LoginSsoActivity.class).setup().get();
		assertEquals(AppConfig.SSO_URL, shadowOf((WebView) sso.findViewById(R.id.wv_login)).getLastLoadedUrl());
		// the page's sign-in leaves its session cookie in the WebView
		String cookie = RegisterStub.login(phone, "sso12345");
		CookieManager.getInstance().setCookie(AppConfig.SSO_SYNC_COOKIE_URL, cookie);
		jsObj(sso).loginOK();
		Wait.until("the main screen", 20000, () -> shadowOf(sso).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(sso).getNextStartedActivity().getComponent().getClassName());
		String id = RegisterStub.user(cookie).getString("id");
		assertTrue(XmppConnectionManager.getInstance().getConnection().getUser().startsWith(id + "@"));
	}

	@Test
	public void thePageKeepsItsAutoLoginChoiceAndReadsItBack() throws Exception {
		LoginSsoActivity sso = Robolectric.buildActivity(LoginSsoActivity.class).setup().get();
		LoginSsoActivity.MyJavaScriptInterface js = jsObj(sso);
		// only the SSO pages load where jsObj hands out the saved login
		WebView web = (WebView) sso.findViewById(R.id.wv_login);
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.SSO_URL));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.qq.com/"));
		assertEquals("", js.getAutoLoginData());
		js.saveAutoLoginData("13800000001", "123456", "Y", "N");
		JSONObject data = new JSONObject(js.getAutoLoginData());
		assertEquals("13800000001", data.getString("username"));
		assertEquals("123456", data.getString("password"));
		assertEquals("Y", data.getString("rememberPwd"));
		assertEquals("N", data.getString("autoLogin"));
		js.saveAutoLoginData("13800000001", "123456", "N", "N"); // the password goes with remember-password
		assertEquals("", new JSONObject(js.getAutoLoginData()).getString("password"));
	}

	static LoginSsoActivity.MyJavaScriptInterface jsObj(LoginSsoActivity sso) {
		return (LoginSsoActivity.MyJavaScriptInterface) shadowOf((WebView) sso.findViewById(R.id.wv_login))
				.getJavascriptInterface("jsObj");
	}

	/** The screen a link of the page opens (registerUser(), forgottenPassword()), started. */
	static <T extends Activity> T opened(LoginSsoActivity sso, Class<T> screen) {
		Intent intent = shadowOf(sso).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
