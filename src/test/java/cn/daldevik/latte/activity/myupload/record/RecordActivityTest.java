/*
 * Opens RecordActivity the way a user reaches it from My uploads, then drives recording with
 * main-looper time rather than real time: idleMainLooper advances the clock the on-screen timer
 * follows. The preview surface is brought up by hand through Robolectric's fake surface holder.
 * recorded() writes a take's file and registers its metadata and a frame with
 * ShadowMediaMetadataRetriever, so a thumbnail can be made for publishing; VideoLocalActivityTest
 * uses it as well.
 */
package cn.daldevik.latte.activity.myupload.record;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.myupload.MyUploadActivity;
import cn.daldevik.latte.support.SignedIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Recording a video: start, the timer, stop by hand or at ten minutes, the take handed on for publishing. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

	@Test
	public void aTakeStoppedByHandGoesOnToPublishing() throws Exception {
		RecordActivity screen = open();
		// The ten-minute limit is announced as a toast when the screen opens.
		assertEquals("上传视频不得超过10分钟", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.iv_start).performClick();
		// The take is written at daldevik/测试.3gp, the path the screen hands on for publishing.
		File take = new File(Environment.getExternalStorageDirectory(), "daldevik/测试.3gp");
		recorded(take);
		// Three seconds of looper time bring the seconds display to 03.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("03", text(screen, R.id.mediarecorder_TextView05));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_stop).getVisibility());

		screen.findViewById(R.id.iv_stop).performClick();
		// Two more seconds after stopping leave it at 03, so the timer stopped with the recording.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("03", text(screen, R.id.mediarecorder_TextView05));
		// tv_shiyong is shown after stopping, and tapping it hands the take on.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_shiyong).getVisibility());
		screen.findViewById(R.id.tv_shiyong).performClick();
		Intent publish = shadowOf(screen).getNextStartedActivity();
		assertEquals(UploadVideo1Activity.class.getName(), publish.getComponent().getClassName());
		assertEquals(take.getPath(), publish.getStringExtra("localvideoUrl"));
		// Both the take and the thumbnail named by picUrl exist as files.
		assertTrue(take.isFile() && new File(publish.getStringExtra("picUrl")).isFile());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void recordingStopsAtTenMinutes() throws Exception {
		RecordActivity screen = open();
		screen.findViewById(R.id.iv_start).performClick();
		// 700 s is past ten minutes, yet the display reads 10:00 rather than 11:40, so recording
		// ended at the limit.
		ShadowLooper.idleMainLooper(700, TimeUnit.SECONDS);
		assertEquals("10", text(screen, R.id.mediarecorder_TextView03));
		assertEquals("00", text(screen, R.id.mediarecorder_TextView05));
		// At the limit the stop control is hidden and tv_chongpai is shown.
		assertEquals(View.GONE, screen.findViewById(R.id.iv_stop).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_chongpai).getVisibility());
	}

	/** The recording screen as My uploads' 上传视频 and its bottom sheet start it, its preview surface ready. */
	private static RecordActivity open() throws Exception {
		Activity main = SignedIn.newUser();
		MyUploadActivity.launch(main);
		MyUploadActivity uploads = Robolectric.buildActivity(MyUploadActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// The right navigation layout opens a bottom sheet, and layout_upvideo opens a second one
		// whose btn_ps starts recording.
		uploads.getTopNavigation().getRightLayout().performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_upvideo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ps).performClick();
		// RecordActivity's intent is queued on the uploads screen, not on main.
		RecordActivity screen = Robolectric.buildActivity(RecordActivity.class, shadowOf(uploads).getNextStartedActivity())
				.setup().get();
		// Robolectric makes no real surface, so the screen's SurfaceHolder callbacks are fired by
		// hand: surfaceCreated on each, then a change to format 0 at 720 × 1280.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.surfaceview))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 720, 1280);
		return screen;
	}

	/** What the camera's recorder writes: a file whose frame the thumbnailer finds. */
	public static void recorded(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// 3 × 1024 × 1024 / 2 = 1,572,864 zero bytes.
		out.write(new byte[3 * 1024 * 1024 / 2]);
		out.close();
		// The path is given metadata of 320 × 240 and a length of 3000 ms.
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		// A frame at 1,500,000 µs, half of the 3000 ms duration, is returned for frame requests on
		// this path.
		ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
	}
}
