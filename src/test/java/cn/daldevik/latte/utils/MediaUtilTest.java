/*
 * Gives Robolectric's metadata retriever shadow a 640 by 480 frame at time 2000000 for one video
 * path, then checks that MediaUtil.createVideoThumbnail for that path and time gives a bitmap of
 * exactly 96 by 72.
 */
package cn.daldevik.latte.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** A video's thumbnail at the size asked for. */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilTest {

	@Test
	public void aThumbnailHasTheWidthAndHeightAskedFor() {
		String video = "/sdcard/DCIM/月光.mp4";
		ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video, new HashMap<String, String>()), 2000000,
				Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
		Bitmap thumbnail = MediaUtil.createVideoThumbnail(video, 96, 72, 2000000);
		// 96 by 72 keeps the frame's 4:3 shape, so these checks are on the size alone.
		assertEquals(96, thumbnail.getWidth());
		assertEquals(72, thumbnail.getHeight());
	}
}
