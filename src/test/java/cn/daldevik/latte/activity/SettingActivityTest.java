/*
 * Drives SettingActivity through the application's SharedPreferences fields. sp3 holds user_info
 * as a dash-separated phone, password and two Y/N flags, and sp5 holds play_only_wifi. The first
 * test seeds user_info and checks that both boxes read its flags. It then follows the update
 * check, the about screen, each toggle's effect on the stored string, and logout to LoginActivity.
 * The second test points RegisterStub at a newer release so the check shows a dialog, and restores
 * the current release in finally so that later tests still find no update.
 */
package cn.daldevik.latte.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.activity.setting.AboutMeActivity;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.FTApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: the update check, about, the login toggles, only-Wi-Fi and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private final FTApplication app = (FTApplication) RuntimeEnvironment.getApplication();

	@Test
	public void checkAboutTogglesAndLogOutBackToTheLoginScreen() throws Exception {
		// phone-password-autologin-savepassword with both flags Y, so both boxes start ticked;
		// commit writes before the screen reads it.
		app.sp3.edit().putString("user_info", "13800000001-123456-Y-Y").commit();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox autoLogin = (CheckBox) settings.findViewById(R.id.cb_auto_login);
		assertTrue(autoLogin.isChecked() && ((CheckBox) settings.findViewById(R.id.cb_save_secret)).isChecked());

		settings.findViewById(R.id.layout_setting_checkupdate).performClick();
		// With the stub's current release, the check ends in the up-to-date toast.
		Wait.until("the update check", 10000, () -> ShadowToast.showedToast("当前已经最新版本了"));

		settings.findViewById(R.id.rlayout_aboutme).performClick();
		AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		assertEquals("发条音乐课Android版-V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		settings.findViewById(R.id.cb_setting_onlywifi).performClick();
		// The Wi-Fi box writes its state straight to sp5.
		assertTrue(app.sp5.getBoolean("play_only_wifi", false));
		autoLogin.performClick();
		// Unticking auto login flips only the last flag: Y-Y becomes Y-N.
		assertEquals("13800000001-123456-Y-N", app.sp3.getString("user_info", ""));
		settings.findViewById(R.id.cb_save_secret).performClick();
		assertEquals("the password goes with remember-password", "13800000001--N-N", app.sp3.getString("user_info", ""));

		settings.findViewById(R.id.btn_setting_change).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Logout also drops the phone, leaving only the separators and the two N flags, and starts
		// LoginActivity with an empty username field.
		assertEquals("--N-N", app.sp3.getString("user_info", ""));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
		Wait.idleFor(300);
		// After 300 ms idle the login screen must have started nothing further on its own.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aNewerReleaseShowsTheUpdateDialog() throws Exception {
		// The stub now reports versionCode=2, which the update check treats as newer.
		RegisterStub.release("versionCode=2&version=1.1&description=新的节拍器");
		try {
			SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
			settings.findViewById(R.id.layout_setting_checkupdate).performClick();
			Wait.until("the update dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("新的节拍器", shadowOf(dialog).getMessage().toString());
			// The dialog takes the place of the up-to-date toast.
			assertFalse(ShadowToast.showedToast("当前已经最新版本了"));
		} finally {
			// Restoring versionCode=1 keeps the first test's up-to-date toast true for any later
			// run.
			RegisterStub.release("versionCode=1&version=1.0&description=当前发布的版本");
		}
	}
}
