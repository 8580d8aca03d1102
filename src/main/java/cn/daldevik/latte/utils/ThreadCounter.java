/*
 * Keeps one process-wide running count in an AtomicInteger, so increment and decremen can be
 * called from any thread. Callers must pair the two calls, since nothing resets the count.
 */
package cn.daldevik.latte.utils;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class ThreadCounter {
	private static final String TAG = "ThreadCounter";
	private static final AtomicInteger connectionCounter = new AtomicInteger(0);

	public static void increment(String object) {
		int cout = connectionCounter.incrementAndGet();
		Log.i(TAG, "\n " + object + " increment current thread count:" + cout);
	}

	public static void decremen(String object) {
		int cout = connectionCounter.decrementAndGet();
		Log.i(TAG, "\n " + object + " decrement current thread count:" + cout);

	}
}
