/*
 * Exercises the metronome tab end to end: sign in, open the tab, and pick the 3/4 meter and an
 * instrument through their pop-ups. It drags the tempo dial to 120, plays, stops, and checks the
 * beat count and dots. It saves the setting, changes it, reloads it from the saved list, plays
 * again and switches tab. Beats are counted with Beats.played, summing the accent sound with
 * metre1 and the plain sound with metre3, so the accent count alone gives the bars begun. CustView
 * holds its state in static fields, so @After resets them along with the saved records and
 * cookies.
 */
package cn.daldevik.latte.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.db.MetronomeRecordDB;
import cn.daldevik.latte.entity.MetronomeRecord;
import cn.daldevik.latte.support.Beats;
import cn.daldevik.latte.support.ListRows;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.widget.CustView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The metronome tab (节拍器): meter, instrument and tempo; the beats with the accent on the first of
 * each bar; stop; a saved setting loaded again; another tab stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentMetronomeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity main;
	private FragmentMetronome metronome;

	@After
	public void stopAndForget() {
		if (metronome != null) {
			metronome.stop_1();
		}
		// Saved settings stay in the database and would otherwise appear as extra rows in the next
		// test's saved list.
		MetronomeRecordDB.getInstance(app).deleteData();
		CustView.count = 0;
		CustView.newAngle = 0;
		CustView.refresh();
		CustView.isDraw = false;
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void threeFourBeatsWithTheAccentFirstUntilStoppedAndTheSettingComesBack() throws Exception {
		LoginScreen.logIn("10001", "123456");
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		// The login's next started intent is the main screen; building from it gives the activity
		// whatever extras the login put there.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		main.findViewById(R.id.rbThree).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		metronome = (FragmentMetronome) main.getSupportFragmentManager().findFragmentByTag("FragmentMetronome");

		choose(R.id.layout_ps, R.id.layout_psthree);
		assertEquals("3/4", text(R.id.tv_ps));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_three).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_four).getVisibility());
		choose(R.id.layout_yq, R.id.layout_yqone);
		assertEquals("木鱼", text(R.id.tv_instrument));
		// One and a half turns of the dial: 30 + 90 beats a minute.
		Beats.drag((CustView) main.findViewById(R.id.imageView3), 0, 90, 180, 270, 0, 90, 180);
		assertEquals(120, CustView.textNewAngle_out);

		main.findViewById(R.id.iv_play).performClick();
		// At least four beats, stopped where the count is not a multiple of three, so the last bar
		// is unfinished when stopped.
		Wait.until("four beats, stopped within a bar", 10000, () -> beats() >= 4 && beats() % 3 != 0);
		main.findViewById(R.id.iv_stop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int beats = beats();
		// (beats + 2) / 3 rounds up, so 4 beats give 2 bars and 5 beats give 2 bars, one accent
		// each.
		assertEquals("bars begun", (beats + 2) / 3, Beats.played(metronome, "sndHigh", R.drawable.metre1));
		int[] dots = { R.id.iv_one, R.id.iv_two, R.id.iv_three };
		for (int i = 0; i < 3; i++) {
			// Only the dot of the last beat, index (beats - 1) % 3, is lit: point_1 if it is the
			// bar's first, point_2 otherwise. With 5 beats, dot 2 shows point_2 and the others
			// point_3.
			int lit = i != (beats - 1) % 3 ? R.drawable.shape_metronome_point_3
					: i == 0 ? R.drawable.shape_metronome_point_1 : R.drawable.shape_metronome_point_2;
			assertEquals("dot " + (i + 1) + " after " + beats + " beats", lit, dot(dots[i]));
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_play).getVisibility());
		Wait.idleFor(700);
		assertEquals("no beat after stop", beats, beats());

		main.findViewById(R.id.layout_save).performClick();
		assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		choose(R.id.layout_ps, R.id.layout_psone);
		// A quarter-turn drag takes the tempo from 120 to 105, so reloading the saved setting has
		// something to undo.
		Beats.drag((CustView) main.findViewById(R.id.imageView3), 0, 270);
		assertEquals(105, CustView.textNewAngle_out);
		main.findViewById(R.id.layout_cy).performClick();
		ListView saved = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_cy);
		// Exactly one row: @After empties the database, so only this test's save is there.
		assertEquals(1, ListRows.count(saved));
		ListRows.tap(saved, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/4", text(R.id.tv_ps));
		assertEquals(120, CustView.textNewAngle_out);
		MetronomeRecord record = MetronomeRecordDB.getInstance(app).queryWb().get(0);
		assertEquals("木鱼", record.getType());

		// Accents are counted before playing again, so the first new beat must add one accent.
		int accents = Beats.played(metronome, "sndHigh", R.drawable.metre1);
		main.findViewById(R.id.iv_play).performClick();
		int before = beats();
		Wait.until("a beat", 10000, () -> beats() > before);
		assertEquals("played again, the bar starts on the accent", accents + 1,
				Beats.played(metronome, "sndHigh", R.drawable.metre1));
		main.findViewById(R.id.rbFour).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int stopped = beats();
		Wait.idleFor(700);
		assertEquals("no beat on another tab", stopped, beats());
	}

	/** Taps the setting's row, then the choice in the pop-up it opens. */
	private void choose(int setting, int choice) {
		main.findViewById(setting).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
		// Runs the main looper so the choice updates the views before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int beats() throws Exception {
		// Each beat plays one of the two sounds with its image, so their sum is the total beats
		// played.
		return Beats.played(metronome, "sndHigh", R.drawable.metre1) + Beats.played(metronome, "sndLow", R.drawable.metre3);
	}

	private int dot(int id) {
		// The resource the dot's drawable was made from tells which of the three dot shapes is
		// shown.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
