/*
 * A Videos provider backed by an in-memory SQLite table is registered under MediaStore's authority
 * before each test. VideoLocalActivity's video queries therefore reach four seeded rows. Each
 * row's file is written by RecordActivityTest.recorded, which also registers metadata and a frame
 * for the thumbnail. open() starts the screen and waits for its two rows, and the tests tap a row
 * and read the intent the screen starts.
 */
package cn.daldevik.latte.activity.myupload;

import static cn.daldevik.latte.activity.myupload.record.RecordActivityTest.recorded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.myupload.record.UploadVideo1Activity;
import cn.daldevik.latte.activity.myupload.record.UploadVideoMaskerActivity;
import cn.daldevik.latte.support.Wait;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking a local video: those under ten minutes from MediaStore, newest first, with thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class VideoLocalActivityTest {

	/** The device's MediaStore: its videos table, queried as the platform's provider does. */
	public static class Videos extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) gives an in-memory database that lasts as long as this provider, with
			// column names matching the MediaStore ones that video() fills.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, title TEXT, duration TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The URI is ignored, and the caller's projection, selection and sort order go
			// straight to the table, so the screen's own filter and order decide the list.
			return db.query("video", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row's id is appended to the given URI, the form a provider's insert returns.
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("video", null, values)));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private final File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");

	@Before
	public void deviceVideos() throws Exception {
		// Registering under MediaStore.AUTHORITY routes content-resolver calls for MediaStore URIs
		// to this provider.
		Videos store = Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
		// Durations in milliseconds are 2:00, 15:00, 1:05 and 0; only 音阶 and 练习曲 are expected on
		// screen, with the 15-minute and the zero-length videos left out.
		video(store, "音阶.mp4", 120000);
		video(store, "整场音乐会.mp4", 900000);
		// 练习曲 is inserted after 音阶, so it gets the higher _id and shows first.
		video(store, "练习曲.mp4", 65000);
		video(store, "空.mp4", 0);
	}

	@Test
	public void theShortVideosShowNewestFirstAndAPickGoesOnToPublishing() throws Exception {
		VideoLocalActivity screen = open(null);
		ListView list = (ListView) screen.findViewById(R.id.lv_show);
		// Two of the four seeded videos.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("练习曲", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		// 65000 ms shown as minutes and seconds gives 01:05.
		assertEquals("01:05", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
		// The thumbnail is made from the frame that recorded() registers for the file.
		assertNotNull(((ImageView) first.findViewById(R.id.iv_show)).getDrawable());
		assertEquals("音阶", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_title)).getText().toString());

		// Picking a video starts publishing with its path and a thumbnail file, then closes the
		// picker.
		list.performItemClick(null, 0, 0);
		Intent publish = shadowOf(screen).getNextStartedActivity();
		assertEquals(UploadVideo1Activity.class.getName(), publish.getComponent().getClassName());
		assertEquals(new File(dcim, "练习曲.mp4").getPath(), publish.getStringExtra("localvideoUrl"));
		assertTrue(new File(publish.getStringExtra("picUrl")).isFile());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPickForTheMaskedSingerGoesToItsOwnPublishing() throws Exception {
		// The term is passed in as voice_name and must come back in the publishing intent.
		VideoLocalActivity screen = open("第3期");
		((ListView) screen.findViewById(R.id.lv_show)).performItemClick(null, 1, 0);
		// Position 1 is 音阶; with voice_type set, the pick goes to UploadVideoMaskerActivity
		// instead.
		Intent publish = shadowOf(screen).getNextStartedActivity();
		assertEquals(UploadVideoMaskerActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(new File(dcim, "音阶.mp4").getPath(), publish.getStringExtra("localvideoUrl"));
		assertEquals("第3期", publish.getStringExtra("voice_name"));
	}

	/** The screen as My uploads' bottom sheet starts it (for a masked-singer term when named). */
	private static VideoLocalActivity open(String term) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoLocalActivity.class);
		if (term != null) {
			intent.putExtra("voice_type", "CVVO").putExtra("voice_name", term);
		}
		VideoLocalActivity screen = Robolectric.buildActivity(VideoLocalActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_show);
		// The wait covers the adapter being absent or short at first, until both rows are there.
		Wait.until("the thumbnails", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return screen;
	}

	private void video(Videos store, String name, long duration) throws Exception {
		File file = new File(dcim, name);
		recorded(file);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Video.Media.DATA, file.getPath());
		// The title is the name without its extension, the text the row shows.
		row.put(MediaStore.Video.Media.TITLE, name.substring(0, name.indexOf('.')));
		// The duration is stored as text, the type the table's column is declared with.
		row.put(MediaStore.Video.Media.DURATION, String.valueOf(duration));
		store.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
	}
}
