/*
 * Signs in as 10001, opens an event player and drives its metronome dialog: 4/4 from the meter
 * popup, the dial dragged to 240 beats a minute, play, pause and resume with the player, stop.
 * Beats.played counts the high and low sounds the dialog played, each with its picture; silence
 * takes that count once it holds still, so each check compares settled totals.
 */
package cn.daldevik.latte.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.EventPlayActivity;
import cn.daldevik.latte.support.Beats;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.sso.HttpHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The metronome dialog of the players (节拍器): a meter, play with the accent on the first beat of
 * each bar, paused and resumed with the player, stop.
 */
@RunWith(RobolectricTestRunner.class)
public class MetronomeDialogTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<EventPlayActivity> player;

	@After
	public void stopAndForget() {
		if (player != null) {
			player.destroy();
		}
		// CustView keeps its count, dial angle and draw flag in static fields, so they outlive the
		// dialog; resetting them keeps this test's tempo out of the next test.
		CustView.count = 0;
		CustView.newAngle = 0;
		CustView.refresh();
		CustView.isDraw = false;
		// The login left its session cookies in HttpHandler's shared client; clearing them keeps
		// the next test from starting signed in.
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void fourFourBeatsWithTheAccentFirstPauseWithThePlayerAndStop() throws Exception {
		LoginScreen.logIn("10001", "123456");
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		player = Robolectric.buildActivity(EventPlayActivity.class, new Intent(app, EventPlayActivity.class)
				.putExtra("competitionOpusId", 901).putExtra("opusCategory", "SO").putExtra("eventId", "1")).setup();
		player.get().findViewById(R.id.ll_metronome).performClick();
		MetronomeDialog dialog = (MetronomeDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.layout_ps).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_psfour).performClick();
		assertEquals("4/4", ((TextView) dialog.findViewById(R.id.tv_ps)).getText().toString());
		// Three and a half turns of the dial: 240 beats a minute.
		Beats.drag((CustView) dialog.findViewById(R.id.cv_metronome), 0, 90, 180, 270, 0, 90, 180, 270, 0, 90, 180, 270,
				0, 90, 180);
		assertEquals(240, CustView.textNewAngle_out);

		dialog.findViewById(R.id.iv_play).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_stop).getVisibility());
		// At 240 a minute a beat comes every 250 ms, so 1200 ms leaves room for about four beats,
		// while the check below asks for only two.
		Thread.sleep(1200);
		player.pause().stop();
		// While the player is stopped the count must hold: silence fails if another beat plays
		// during its 600 ms window.
		int paused = silence(dialog);
		assertTrue("beats before the pause: " + paused, paused >= 2);

		player.restart().resume();
		Thread.sleep(800);
		dialog.findViewById(R.id.iv_stop).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_play).getVisibility());
		int beats = silence(dialog);
		assertTrue("beats after the player came back: " + (beats - paused), beats > paused);
		// Only the first beat of each bar takes the accented sound, beats 1, 5, 9 and so on, so 9
		// beats give (9 + 3) / 4 = 3 accented beats.
		assertEquals("bars begun", (beats + 3) / 4, Beats.played(dialog, "sndHigh", R.drawable.metre1));
	}

	/** The beats played, once the metronome has fallen silent (none more within 600 ms). */
	private static int silence(MetronomeDialog dialog) throws Exception {
		// Gives a beat already posted time to play before the first count.
		Thread.sleep(300);
		int beats = beats(dialog);
		Thread.sleep(600);
		assertEquals("a beat after the metronome stopped", beats, beats(dialog));
		return beats;
	}

	private static int beats(MetronomeDialog dialog) throws Exception {
		return Beats.played(dialog, "sndHigh", R.drawable.metre1) + Beats.played(dialog, "sndLow", R.drawable.metre3);
	}
}
