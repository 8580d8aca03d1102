package cn.daldevik.latte.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Bounded waiting for background HTTP/XMPP work: runs the main looper until a condition holds. */
public final class Wait {

	private Wait() {
	}

	/** Idles the main looper every 50 ms until the condition is true; fails after timeoutMs. */
	public static void until(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/**
	 * As until, for a state that the next task may already end (a chain of uploads, each piece sent
	 * when the one before is answered): runs the main looper's tasks one at a time, checking after each.
	 */
	public static void untilCheckingEachTask(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + timeoutMs;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
	}

	/** Lets background work that has nothing to wait for settle: idles the main looper for ms. */
	public static void idleFor(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
