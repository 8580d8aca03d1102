/*
 * Launches the player through its own launch method from a host activity, builds it from the
 * intent that was started, and checks the state of the video view's shadow. http and https
 * addresses become the video path, start playing and switch the screen to landscape. The back
 * control pauses playback and finishes the screen. An rtmp address leaves no path and shows a
 * toast, and an empty address shows a different toast.
 */
package cn.daldevik.latte.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.widget.VideoView;

import cn.daldevik.latte.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The live or replay player (EventNewLivePlayActivity): plays an http or https address, refuses others. */
@RunWith(RobolectricTestRunner.class)
public class EventNewLivePlayActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void anHttpAddressPlaysInLandscape() {
		EventNewLivePlayActivity player = open("http://live.vendor.example/ct/live/7.flv");
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.sf_play));
		assertEquals("http://live.vendor.example/ct/live/7.flv", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		// The back control both pauses the video and finishes the activity.
		player.findViewById(R.id.private_nav_left_img).performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertTrue(player.isFinishing());
		// a secure address plays as well
		VideoView secure = (VideoView) open("https://live.vendor.example/ct/live/7.flv").findViewById(R.id.sf_play);
		assertEquals(ShadowVideoView.START, shadowOf(secure).getCurrentVideoState());
	}

	@Test
	public void anotherAddressOrNoneIsRefused() {
		EventNewLivePlayActivity player = open("rtmp://live.vendor.example/ct/live/7");
		assertEquals("请传入正确的播放地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((VideoView) player.findViewById(R.id.sf_play)).getVideoPath());
		// An empty address gets its own message, different from the one for a wrong scheme.
		open("");
		assertEquals("没有传入播放地址", ShadowToast.getTextOfLatestToast());
	}

	private EventNewLivePlayActivity open(String url) {
		// A bare EventWebActivity that is never set up serves only as the context launch runs
		// from; the next started intent then builds the player.
		EventNewLivePlayActivity.launch(Robolectric.buildActivity(EventWebActivity.class).get(), url);
		return Robolectric.buildActivity(EventNewLivePlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}
}
