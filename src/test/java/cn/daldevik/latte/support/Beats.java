package cn.daldevik.latte.support;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.daldevik.latte.widget.CustView;

import java.lang.reflect.Field;

/**
 * A metronome as the user hears and sets it: the clicks its sound pools played (Robolectric records
 * them), and a drag round its tempo dial.
 */
public final class Beats {

	private Beats() {
	}

	/** How often the metronome's pool (its field sndHigh or sndLow) played the sound resource. */
	public static int played(Object metronome, String pool, int sound) throws Exception {
		Field field = metronome.getClass().getDeclaredField(pool);
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(metronome)).getResourcePlaybacks(sound).size();
	}

	/** A finger put on the dial's ring at the first angle (degrees clockwise from the top), moved through the others and lifted. */
	public static void drag(CustView dial, int... degrees) {
		for (int i = 0; i < degrees.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			dial.dispatchTouchEvent(at(dial, action, degrees[i]));
		}
		dial.dispatchTouchEvent(at(dial, MotionEvent.ACTION_UP, degrees[degrees.length - 1]));
	}

	private static MotionEvent at(View dial, int action, int degrees) {
		double rad = Math.toRadians(degrees);
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, (float) (dial.getWidth() / 2f + 10 * Math.sin(rad)),
				(float) (dial.getHeight() / 2f - 10 * Math.cos(rad)), 0);
	}
}
