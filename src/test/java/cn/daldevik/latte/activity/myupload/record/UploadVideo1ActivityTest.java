/*
 * Drives the video-publishing screens through Robolectric and checks both what they refuse and
 * what they store. The first test fills the title field and label rows of the plain upload screen
 * and reads each refusal from the latest toast. The second publishes a take from the masked-singer
 * screen, then checks the local upload tables, the copied piece on external storage, the deleted
 * cover and the entry the server returns for the new video id. Both upload tables are emptied
 * around every test, so row counts start from zero.
 */
package cn.daldevik.latte.activity.myupload.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.myupload.MyUploadActivity;
import cn.daldevik.latte.db.UpLoadVideoFilesDB;
import cn.daldevik.latte.db.UpLoadVideosDB;
import cn.daldevik.latte.entity.UploadVideos;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.FTApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing a video: the title (2 to 10 characters) and up to four of the server's labels are
 * checked before anything is sent; a masked-singer take is published under its term's name, with
 * its cover, its info and its pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadVideo1ActivityTest {

	/**
	 * The application is cast to FTApplication so that its my_id field can select this user's rows
	 * in the upload table.
	 */
	private final FTApplication app = (FTApplication) RuntimeEnvironment.getApplication();
	/**
	 * Both the take and the cover are written under external storage's DCIM folder.
	 */
	private final File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");

	@Before
	@After
	public void noUploadsOnThisPhone() {
		UpLoadVideosDB.getInstance(app).deleteData();
		UpLoadVideoFilesDB.getInstance(app).deleteData();
	}

	@Test
	public void aTitleOutOfBoundsOrNoLabelOrAFifthLabelIsRefused() throws Exception {
		Activity main = SignedIn.newUser();
		UploadVideo1Activity screen = Robolectric.buildActivity(UploadVideo1Activity.class, new Intent(main,
				UploadVideo1Activity.class).putExtra("localvideoUrl", take().getPath()).putExtra("picUrl", cover().getPath()))
				.setup().get();
		ViewGroup labels = (ViewGroup) screen.findViewById(R.id.llayout_upload_Label);
		// Six server labels in rows of four need ceil(6 / 4) = 2 rows, so two children mean every
		// label has arrived.
		Wait.until("the server's six labels in rows of four", 10000, () -> labels.getChildCount() == 2);

		// Each expected refusal must match the toast text exactly, including any trailing space.
		submit(screen, "", "请输入视频标题 ");
		submit(screen, "月", "标题不能少于2个字符");
		submit(screen, "月光", "请选择标签 ");
		EditText title = (EditText) screen.findViewById(R.id.et_title);
		// Eleven characters are typed, but the field keeps only the first ten and shows the
		// over-length toast.
		title.setText("一二三四五六七八九十百");
		assertEquals("一二三四五六七八九十", title.getText().toString());
		assertEquals("标题不能超过 10个字符", ShadowToast.getTextOfLatestToast());
		int[] slots = { R.id.rlayout_upload_Label0, R.id.rlayout_upload_Label1, R.id.rlayout_upload_Label2,
				R.id.rlayout_upload_Label3 };
		// The row is i / 4 and the slot is i % 4. For example, i = 4 gives row 1, slot 0, so the
		// fifth click lands on the first label of the second row, and that click draws the
		// four-label limit toast.
		for (int i = 0; i < 5; i++) {
			labels.getChildAt(i / 4).findViewById(slots[i % 4]).performClick();
		}
		assertEquals("最多选择4个标签", ShadowToast.getTextOfLatestToast());
		// None of the refused submissions may leave a row for this user.
		assertTrue(UpLoadVideosDB.getInstance(app).queryWb(app.my_id).isEmpty());
	}

	@Test
	public void aMaskedSingerTakeIsPublishedUnderItsTermsNameWithItsCoverAndPieces() throws Exception {
		Activity main = SignedIn.newUser();
		// The category CVVO found later on the saved record is given only here, through
		// MyUploadActivity's launch. The term name also reaches the masker screen as voice_name.
		MyUploadActivity.launch(main, "CVVO", "第3期");
		Robolectric.buildActivity(MyUploadActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		File cover = cover();
		byte[] coverBytes = Files.readAllBytes(cover.toPath());
		File take = take();
		UploadVideoMaskerActivity screen = Robolectric.buildActivity(UploadVideoMaskerActivity.class,
				new Intent(main, UploadVideoMaskerActivity.class).putExtra("localvideoUrl", take.getPath())
						.putExtra("picUrl", cover.getPath()).putExtra("voice_name", "第3期")).setup().get();
		((EditText) screen.findViewById(R.id.et_title)).setText("翻唱");
		screen.findViewById(R.id.bt_submit).performClick();
		// Publishing runs in the background, so the test waits up to 20000 ms for the screen to
		// finish itself.
		Wait.until("the publishing", 20000, screen::isFinishing);

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyUploadActivity.class.getName(), next.getComponent().getClassName());
		List<UploadVideos> mine = UpLoadVideosDB.getInstance(app).queryWb(app.my_id);
		assertEquals(1, mine.size());
		UploadVideos video = mine.get(0);
		// The saved name is the term name followed by the typed title: "第3期" + "翻唱".
		assertEquals("第3期翻唱", video.getVideoName());
		assertEquals("CVVO", video.getCategory());
		assertEquals(take.getPath(), video.getClientFileName());
		// Upload state "0" on the freshly saved record.
		assertEquals("0", video.getUploadState());
		// Two piece rows match the two pieces that take() records.
		assertEquals(2, UpLoadVideoFilesDB.getInstance(app).queryWbForId(video.getVideoId()).size());
		// The first piece is copied to daldevik/<videoId>1.3gp under external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "daldevik/" + video.getVideoId() + "1.3gp").isFile());
		assertFalse(cover.exists());

		// The server's entry for the same video id must carry the combined title, and its cover
		// URL must serve the exact bytes written by cover().
		JSONObject entry = new JSONObject(SignedIn.get("/app/ct/cvc/cvcopus/load.do?id=" + video.getVideoId()));
		assertEquals("第3期翻唱", entry.getString("opusTitle"));
		assertArrayEquals(coverBytes, SignedIn.fetch(entry.getString("opusCover")));
	}

	/**
	 * Sets the title, presses submit and asserts that the latest toast is the given refusal.
	 */
	private static void submit(UploadVideo1Activity screen, String title, String refusal) {
		((EditText) screen.findViewById(R.id.et_title)).setText(title);
		screen.findViewById(R.id.bt_submit).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	/** A recorded take of two pieces. */
	private File take() throws Exception {
		// RecordActivityTest.recorded fills this file with a recording.
		File file = new File(dcim, "take.3gp");
		RecordActivityTest.recorded(file);
		return file;
	}

	/**
	 * mkdirs makes sure DCIM exists before the stream is opened.
	 */
	private File cover() throws Exception {
		File file = new File(dcim, "cover.jpg");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A blank 64 by 48 bitmap is compressed as JPEG at quality 90.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
