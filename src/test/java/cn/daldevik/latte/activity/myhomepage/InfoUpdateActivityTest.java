/*
 * Tests the profile edit screen with Robolectric, against users that RegisterStub creates and logs
 * in. Each screen is built by hand from the intent that the previous screen started, which next()
 * takes off the shadow application's queue, so the order of taps and next() calls must match the
 * order of starts. The first test fills every field, picks a province and a city, feeds the camera
 * result back with a real image file and saves. It then checks the stored user on the server and
 * the refreshed my centre screen. The second test checks that a blank nickname blocks the save and
 * that a save without a new picture keeps the old icon.
 */
package cn.daldevik.latte.activity.myhomepage;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.RegisterStub;
import cn.daldevik.latte.support.Wait;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing the profile from my centre: the fields, the area from the province and city lists, an
 * avatar from the camera uploaded to the server, and the save, after which my centre shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoUpdateActivityTest {

	/**
	 * Every user the tests register and log in with gets this same password.
	 */
	private static final String PASSWORD = "123456";
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void logOut() {
		// Disconnects the shared chat connection manager, so the next test starts without a
		// connection left open.
		XmppConnectionManager.getInstance().disconnect();
	}

	@Test
	public void anEditedProfileWithANewAvatarIsSavedAndMyCentreShowsIt() throws Exception {
		String phone = RegisterStub.newUser(PASSWORD);
		ActivityController<MyCenterActivity> centre = openMyCentre(phone);
		ActivityController<InfoUpdateActivity> screen = openEdit(centre);
		InfoUpdateActivity edit = screen.get();
		// A freshly registered user's nickname starts out as the phone number.
		assertEquals(phone, ((EditText) edit.findViewById(R.id.et_nickname)).getText().toString());
		((EditText) edit.findViewById(R.id.et_nickname)).setText("小提琴手");
		edit.findViewById(R.id.radioButton_women).performClick();
		((EditText) edit.findViewById(R.id.et_jj)).setText("每天练琴两小时");
		((EditText) edit.findViewById(R.id.et_weibo)).setText("violin_fan");

		// the area: a province, then one of its cities
		edit.findViewById(R.id.tv_diqu).performClick();
		// Tapping the area text started the province list, and next() takes that intent. Picking a
		// province then starts the city list, whose intent the next call takes.
		Activity provinces = Robolectric.buildActivity(ProvincecityActivity.class, next()).setup().get();
		clickRow((ListView) provinces.findViewById(R.id.lv_sheng), "江苏");
		Activity cities = Robolectric.buildActivity(CityActivity.class, next()).setup().get();
		clickRow((ListView) cities.findViewById(R.id.lv_city), "南京");
		// Choosing a city closes both list screens.
		assertTrue(provinces.isFinishing() && cities.isFinishing());
		// Before the area text is read, the edit screen goes through stop and restart, as when it
		// comes back to the front after the lists close.
		screen.pause().stop().restart().resume();
		assertEquals("江苏 南京", ((TextView) edit.findViewById(R.id.tv_diqu)).getText().toString());

		// the avatar: the camera writes its picture where the screen asked, on a phone with room for it
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		// Registers free space for external storage and the files directory so the avatar path
		// finds room on the phone.
		ShadowStatFs.registerStats(app.getFilesDir(), 10000, 10000, 10000);
		edit.findViewById(R.id.iv_himg).performClick();
		// The avatar tap opens a popup, and its btn_nowps button starts the camera.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_nowps)
				.performClick();
		ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		// The area lists were also started for a result and are still queued, so earlier entries
		// are skipped until the image capture intent comes up.
		while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) { // past the area lists
			camera = shadowOf(edit).getNextStartedActivityForResult();
		}
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the bytes of the placeholder image to the path the capture intent named in
		// EXTRA_OUTPUT, as the camera would.
		Files.write(new File(output.getPath()).toPath(),
				Files.readAllBytes(new File("stubs/server/placeholder.png").toPath()));
		// Returns RESULT_OK to the edit screen with the capture intent itself, so the screen reads
		// the picture from the path it chose.
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// The right-hand text of the top navigation bar acts as the save button.
		edit.getTopNavigation().getRightTxt().performClick();
		// Allows 20000 ms, twice the other waits, because this save also sends the avatar.
		Wait.until("the save", 20000, edit::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		JSONObject me = RegisterStub.user(RegisterStub.login(phone, PASSWORD));
		assertEquals("小提琴手", me.getString("userName"));
		assertEquals("F", me.getString("sex"));
		assertEquals("violin_fan", me.getString("microblog"));
		// The server stores an uploaded avatar under a name that begins with "IC_".
		assertTrue(me.getString("icon"), me.getString("icon").startsWith("IC_"));
		assertFalse("the uploaded avatar is served",
				RegisterStub.post("/logo/" + me.getString("icon"), null, null).startsWith("no route"));

		// My centre was stopped while the edit screen was open. Restarting it lets it load the
		// saved profile again, which the wait below polls for.
		centre.restart().resume();
		Wait.until("my centre's new name", 10000, () -> "小提琴手".equals(text(centre.get(), R.id.tv_name)));
		assertEquals("女", text(centre.get(), R.id.tv_sex));
		assertEquals("江苏", text(centre.get(), R.id.tv_province));
		// The province text is checked for visibility as well as content, since for the new user
		// it was blank.
		assertEquals(View.VISIBLE, centre.get().findViewById(R.id.tv_province).getVisibility()); // blank before
		assertEquals("南京", text(centre.get(), R.id.tv_city));
		assertEquals("每天练琴两小时", text(centre.get(), R.id.tv_qianming));
	}

	@Test
	public void aSaveNeedsANicknameAndWithoutANewAvatarKeepsTheOldOne() throws Exception {
		String phone = RegisterStub.newUser(PASSWORD);
		InfoUpdateActivity edit = openEdit(openMyCentre(phone)).get();
		EditText nickname = (EditText) edit.findViewById(R.id.et_nickname);
		// A single space is entered as the nickname. It counts as missing: a toast is shown and
		// the screen stays open.
		nickname.setText(" ");
		edit.getTopNavigation().getRightTxt().performClick();
		assertEquals("请填写完整信息更新", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		nickname.setText("大提琴手");
		edit.getTopNavigation().getRightTxt().performClick();
		Wait.until("the save", 10000, edit::isFinishing);
		JSONObject me = RegisterStub.user(RegisterStub.login(phone, PASSWORD));
		assertEquals("大提琴手", me.getString("userName"));
		// No picture was taken, so the icon stays "default.png".
		assertEquals("default.png", me.getString("icon"));
	}

	/** Logs in and opens my centre as the search opens the own entry (user id ""). */
	private ActivityController<MyCenterActivity> openMyCentre(String phone) throws Exception {
		// Logs in through the real login screen and asserts that it either opened a screen or
		// showed the wrong-password text.
		Activity login = LoginScreen.logIn(phone, PASSWORD);
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		// Clears the intents that login queued, so next() returns the MyCenterActivity intent
		// started by launch.
		shadowOf(app).clearNextStartedActivities();
		MyCenterActivity.launch(login, "");
		ActivityController<MyCenterActivity> centre = Robolectric.buildActivity(MyCenterActivity.class, next()).setup();
		// The profile arrives after the screen is up. For a new user the name shows the phone
		// number, which marks the load as done.
		Wait.until("my centre", 10000, () -> phone.equals(text(centre.get(), R.id.tv_name)));
		return centre;
	}

	/**
	 * Taps the edit entry on my centre and takes the intent it started. My centre is paused and
	 * stopped as it would be when covered, and the edit screen is then built and set up from that
	 * intent.
	 */
	private ActivityController<InfoUpdateActivity> openEdit(ActivityController<MyCenterActivity> centre) {
		centre.get().findViewById(R.id.layout_updateinfo).performClick();
		Intent edit = next();
		centre.pause().stop();
		return Robolectric.buildActivity(InfoUpdateActivity.class, edit).setup();
	}

	/**
	 * Returns the oldest queued start recorded by the shadow application and removes it from the
	 * queue, so each call yields the next screen in start order.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits for the list's rows, then taps the one showing text. */
	private static void clickRow(ListView list, String text) throws Exception {
		// Waits only until the list has some rows, since the province and city lists fill after
		// their screen is set up.
		Wait.until("the row " + text, 10000, () -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row from the adapter with no recycled view, so the row's own text is
			// searched.
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				// Clicks the matching row, passing the index as both position and id.
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Fails the test when no row shows the text.
		throw new AssertionError("no row " + text);
	}

	/**
	 * Searches depth first: true as soon as any TextView in the tree shows exactly the text.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
