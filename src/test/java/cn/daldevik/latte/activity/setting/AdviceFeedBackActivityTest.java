/*
 * Opens the feedback screen through its launch method and checks the send button against typed
 * text and against empty text. The shared open helper starts a plain activity, lets
 * AdviceFeedBackActivity.launch start the screen from it, builds the screen from that intent and
 * fills the text field.
 */
package cn.daldevik.latte.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cn.daldevik.latte.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback: typed text is sent off and the screen closes; empty text is refused. */
@RunWith(RobolectricTestRunner.class)
public class AdviceFeedBackActivityTest {

	@Test
	public void typedFeedbackIsSentAndTheScreenCloses() {
		AdviceFeedBackActivity screen = open("上课的视频很清楚");
		screen.findViewById(R.id.btn_setting_send).performClick();
		// Sending succeeds at once: the toast and the finish are checked without any wait.
		assertEquals("发送完成", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyFeedbackIsRefused() {
		AdviceFeedBackActivity screen = open("");
		screen.findViewById(R.id.btn_setting_send).performClick();
		// Empty text is refused by toast and the screen stays open.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	private static AdviceFeedBackActivity open(String text) {
		// A bare Activity only gives launch a context, so the intent it starts can be captured.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AdviceFeedBackActivity.launch(from);
		AdviceFeedBackActivity screen = Robolectric.buildActivity(AdviceFeedBackActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		((EditText) screen.findViewById(R.id.et_setting_advicefeedback)).setText(text);
		return screen;
	}
}
