package cn.daldevik.latte.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.TreeSet;

import org.robolectric.RuntimeEnvironment;

/** The screen the app started last, as its class name with its extras. */
public final class StartedScreen {

	private StartedScreen() {
	}

	/**
	 * The next started screen with its extras in name order, e.g. "OthersCenterActivity user_id=20001";
	 * an intent for another app by its action and address.
	 */
	public static String next() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("a screen was started", next != null);
		StringBuilder s = new StringBuilder(next.getComponent() != null
				? next.getComponent().getShortClassName().replaceAll(".*\\.", "") : next.getAction() + " " + next.getData());
		if (next.getExtras() != null) {
			for (String key : new TreeSet<String>(next.getExtras().keySet())) {
				s.append(' ').append(key).append('=').append(next.getExtras().get(key));
			}
		}
		return s.toString();
	}
}
