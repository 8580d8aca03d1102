/*
 * Starts MediaActivity with a microphone that returns a full buffer every 20 ms, then checks the
 * layout, the stream address and a playback log line. It then reports the camera surface ready and
 * feeds the camera one preview frame. Destroying the screen must release the camera and stop the
 * microphone reads, which micReads counts.
 */
package cn.daldevik.latte.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import cn.daldevik.latte.support.Wait;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Live capture, as far as the stand-ins let it run: the room's stream played full screen, the camera
 * shown in a corner and fed with the microphone to the encoder (the native stand-in), all released
 * when the screen goes.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class MediaActivityTest {

	/**
	 * Incremented on the capture thread and read on the test thread, so it is atomic.
	 */
	private final AtomicInteger micReads = new AtomicInteger();

	@After
	public void noMicrophone() {
		// The shadow holds the source statically, so it is cleared for later tests.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void capturesCameraAndMicrophoneForTheEncoderAndPlaysTheRoomsStream() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(20); // a microphone's block of samples
				} catch (InterruptedException e) {
					// An interrupted read returns no samples.
					return 0;
				}
				micReads.incrementAndGet();
				// Returning size reports the whole buffer as filled.
				return size;
			}
		});
		ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class).setup();
		ViewGroup layout = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		VideoPlayRemoteSurface remote = (VideoPlayRemoteSurface) layout.getChildAt(0);
		VideoPlayLocalSurface local = (VideoPlayLocalSurface) layout.getChildAt(1);
		AbsoluteLayout.LayoutParams corner = (AbsoluteLayout.LayoutParams) local.getLayoutParams();
		assertEquals(MediaLogic.m_screenWidth, remote.getLayoutParams().width);
		assertEquals(MediaLogic.m_screenWidth / 4, corner.width);
		// The camera view is a quarter of the width at the right edge: on a 480-pixel screen it is
		// 120 wide at x 360.
		assertEquals(MediaLogic.m_screenWidth - corner.width, corner.x);
		assertEquals("rtmp://stream.example:9935/live/11", MediaLogic.mliveStream);
		Wait.until("the stream played", 10000, () -> ShadowLog.getLogsForTag("SDL").stream().anyMatch(l -> l.msg.endsWith(" 1")));

		// Reports the local view's surface ready at 320 by 240, after which the camera must be
		// previewing.
		shadowOf(local).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
		Camera camera = ReflectionHelpers.getField(VideoPlayLocalSurface.videoCapture, "mCamera");
		ShadowCamera device = shadowOf(camera);
		assertTrue(device.isPreviewing());
		// 320 * 240 * 3 / 2 is 115200 bytes, 12 bits per pixel, the size of one 4:2:0 preview
		// frame at that resolution.
		device.invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		Wait.until("the microphone read", 10000, () -> micReads.get() > 3);

		controller.pause().stop().destroy();
		assertTrue(device.isReleased());
		// After 100 ms for the capture thread to stop, the count must not change over the next 200
		// ms.
		Thread.sleep(100);
		int reads = micReads.get();
		Thread.sleep(200);
		assertEquals(reads, micReads.get());
	}
}
