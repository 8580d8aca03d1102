/*
 * Drives the My uploads screen end to end under Robolectric against the backend reached through
 * SignedIn. The upload tables in UpLoadVideosDB and UpLoadVideoFilesDB are the state that the
 * screens and the assertions share. An upload's progress shows in its state field and in its piece
 * rows: pieces() counts the rows still to send, so a falling count means pieces are leaving. Tests
 * seed the tables either through the publish screen or directly with waiting() and uploaded().
 * They then open MyUploadActivity by passing the intent that MyUploadActivity.launch queued to
 * buildActivity, and find rows by title with row(), which lays the list out first.
 */
package cn.daldevik.latte.activity.myupload;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivity;
import cn.daldevik.latte.activity.myupload.record.UploadVideo1Activity;
import cn.daldevik.latte.db.UpLoadVideoFilesDB;
import cn.daldevik.latte.db.UpLoadVideosDB;
import cn.daldevik.latte.entity.UploadVideoFiles;
import cn.daldevik.latte.entity.UploadVideos;
import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.utils.VideoUtils;
import cn.daldevik.latte.widget.FTApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * My uploads: a published video's upload in pieces, paused and resumed where it stopped, which the
 * server then lists and serves where the player plays it; the list with the server's comment counts,
 * load-more and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class MyUploadActivityTest {

	/**
	 * The application under test; its my_id field holds the signed-in user's id, which keys the
	 * local upload rows and the server's list queries.
	 */
	private final FTApplication app = (FTApplication) RuntimeEnvironment.getApplication();
	/**
	 * Test videos and the cover picture are written under DCIM on the emulated external storage;
	 * file() creates the folder.
	 */
	private final File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");

	/**
	 * Runs both before and after each test, so each test starts with no upload rows and no piece
	 * rows and leaves none behind. MyUploadActivity lists the rows it finds when opened and
	 * resumes waiting ones, so rows left over from another test would change the counts asserted
	 * here.
	 */
	@Before
	@After
	public void noUploadsOnThisPhone() {
		UpLoadVideosDB.getInstance(app).deleteData();
		UpLoadVideoFilesDB.getInstance(app).deleteData();
	}

	/**
	 * Publishes a file through UploadVideo1Activity and lets one piece go. It then pauses, reopens
	 * the screen and resumes, and finally checks that the bytes the player streams equal the
	 * file's.
	 */
	@Test
	public void aPublishedVideoUploadsInPiecesPausesResumesAndIsServedWhereItPlays() throws Exception {
		Activity main = SignedIn.newUser();
		MyUploadActivity.launch(main);
		// launch() only queues an intent on main; buildActivity on that intent creates the screen,
		// the pattern each test here follows.
		Robolectric.buildActivity(MyUploadActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// 5 × 512 × 1024 = 2,621,440 bytes of seeded random data; after publishing, three piece
		// rows are expected for it.
		File video = file("月光.mp4", 5 * 512 * 1024);
		UploadVideo1Activity publish = Robolectric.buildActivity(UploadVideo1Activity.class, new Intent(main,
				UploadVideo1Activity.class).putExtra("localvideoUrl", video.getPath()).putExtra("picUrl", cover().getPath()))
				.setup().get();
		ViewGroup labels = (ViewGroup) publish.findViewById(R.id.llayout_upload_Label);
		// The label row fills in asynchronously, and clicking before both labels exist would find
		// no child at index 0. The first label prefixes the title with #我是MT#, as the stored name
		// asserted below shows.
		Wait.until("the labels", 10000, () -> labels.getChildCount() == 2);
		labels.getChildAt(0).findViewById(R.id.rlayout_upload_Label1).performClick();
		((EditText) publish.findViewById(R.id.et_title)).setText("月光");
		publish.findViewById(R.id.bt_submit).performClick();
		// The rows are read only after the publish screen has finished.
		Wait.until("the publishing", 20000, publish::isFinishing);

		List<UploadVideos> mine = UpLoadVideosDB.getInstance(app).queryWb(app.my_id);
		assertEquals(1, mine.size());
		// The video's id keys its piece rows and every later lookup by id in this test.
		String id = mine.get(0).getVideoId();
		assertEquals("#我是MT#月光", mine.get(0).getVideoName());
		// The row keeps the local path of the published file as its client file name.
		assertEquals(video.getPath(), mine.get(0).getClientFileName());
		assertEquals(3, pieces(id));
		// Publishing started My uploads; opening the screen from that queued intent starts the
		// sending.
		ActivityController<MyUploadActivity> opened = Robolectric.buildActivity(MyUploadActivity.class,
				shadowOf(publish).getNextStartedActivity()).setup();
		MyUploadActivity uploads = opened.get();
		// Each piece row is removed once its piece is sent, so two rows left means the first piece
		// went out.
		Wait.untilCheckingEachTask("the first piece sent", 20000, () -> pieces(id) == 2);
		// Tapping the row's progress control pauses this upload.
		row(uploads, "#我是MT#月光").findViewById(R.id.progress).performClick();
		// The piece already under way still completes after the pause, bringing the count to one.
		Wait.until("the piece under way", 20000, () -> pieces(id) == 1);
		// A further second with the count unchanged shows that no new piece starts while paused.
		Wait.idleFor(1000);
		assertEquals(1, pieces(id));
		// State "2" marks an upload stopped before its end, and the server does not list the video
		// yet.
		assertEquals("2", UpLoadVideosDB.getInstance(app).getUploadVideosForId(id).getUploadState());
		assertFalse(SignedIn.get("/app/mt/videoopus/search.do?id=" + app.my_id).contains("月光"));

		// The first screen is torn down fully, so the reopened screen has to read the paused
		// upload back from the database.
		opened.pause().stop().destroy();
		MyUploadActivity.launch(main);
		MyUploadActivity again = Robolectric.buildActivity(MyUploadActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// A paused upload shows iv_pause, and tapping it resumes from the piece left.
		View paused = row(again, "#我是MT#月光").findViewById(R.id.iv_pause);
		assertEquals(View.VISIBLE, paused.getVisibility());
		paused.performClick();
		// State "1" marks a finished upload.
		Wait.until("the upload's end", 20000, () -> "1".equals(UpLoadVideosDB.getInstance(app).getUploadVideosForId(id).getUploadState()));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// No piece rows remain once the upload is done.
		assertEquals(0, pieces(id));
		assertTrue(SignedIn.get("/app/mt/videoopus/search.do?id=" + app.my_id).contains("#我是MT#月光"));

		// Tapping the row opens the player, with the video's id in
		// FoundDetailPlayActivity.KEY_VIDEO_ID.
		row(again, "#我是MT#月光").performClick();
		Intent detail = shadowOf(again).getNextStartedActivity();
		assertEquals(id, detail.getStringExtra(FoundDetailPlayActivity.KEY_VIDEO_ID));
		FoundDetailPlayActivity player = Robolectric.buildActivity(FoundDetailPlayActivity.class, detail).setup().get();
		// The title appearing shows that the player has loaded the video's info.
		Wait.until("the video's info", 10000, () -> "#我是MT#月光".equals(
				((TextView) player.findViewById(R.id.private_nav_title_tv)).getText().toString()));
		player.findViewById(R.id.iv_recordcourse_start).performClick();
		// The VideoView's path is the server address it was given. Fetching it returns the whole
		// stream, which must equal the file byte for byte, so the pieces were joined in order with
		// none lost or repeated.
		String address = shadowOf((VideoView) player.findViewById(R.id.sf_play)).getVideoPath();
		assertArrayEquals(Files.readAllBytes(video.toPath()), SignedIn.fetch(address));
		player.findViewById(R.id.iv_recordcourse_start).performClick();
	}

	/**
	 * Seeds rows for user 10001 directly, then checks the first page, load-more and the deletion
	 * of the unfinished video.
	 */
	@Test
	public void theListShowsServerCommentCountsLoadsMoreAndDeletesAVideoWithItsPieces() throws Exception {
		// Signs in as the seed account 10001, whose server videos include 701, so its comment
		// count can be read from the server.
		Activity main = SignedIn.as("10001", "123456");
		UpLoadVideosDB videos = UpLoadVideosDB.getInstance(app);
		// Ten rows, with ids 91 to 910 and dates 1001 to 1010; with 701 at 1500 and 999 at 2000
		// that makes twelve rows, more than one page of ten.
		for (int i = 1; i <= 10; i++) {
			videos.insertone(uploaded("9" + i, "视频" + i, String.valueOf(1000 + i), "1"));
		}
		videos.insertone(uploaded("701", "月光奏鸣曲", "1500", "1"));
		// 999 is left in state "2", unfinished, with its pieces on disk and in the piece table, so
		// deleting it must remove them too.
		videos.insertone(uploaded("999", "没传完", "2000", "2"));
		// 3 × 512 × 1024 = 1,572,864 bytes, split by qiegeVideo, which returns the piece count
		// used below; one piece row per piece is recorded, indexed from 0 with state "0".
		int count = VideoUtils.qiegeVideo(file("没传完.mp4", 3 * 512 * 1024).getPath(), "999");
		for (int i = 0; i < count; i++) {
			UpLoadVideoFilesDB.getInstance(app).insertone(new UploadVideoFiles("999", String.valueOf(i), "0"));
		}

		MyUploadActivity.launch(main);
		MyUploadActivity uploads = Robolectric.buildActivity(MyUploadActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) uploads.findViewById(R.id.lv_video);
		// The expected count comes from the server's own list, so the wait passes only once the
		// screen shows the server's value.
		String comments = commentCount("701");
		Wait.until("the server's comment counts", 10000,
				() -> comments.equals(text(row(uploads, "月光奏鸣曲"), R.id.tv_discusscount)));
		// The adapter also holds the header and footer views, which are subtracted to leave ten
		// data rows on the first page.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// The last adapter position is the footer; clicking its content asks for the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content)
				.performClick();
		// Two seconds of main-looper time let the page load post its result.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// All twelve rows now show; the last data row sits just before the footer and is 視频1, the
		// earliest dated.
		assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("视频1", ((UploadVideos) list.getAdapter().getItem(list.getAdapter().getCount() - 2)).getVideoName());

		View gone = row(uploads, "没传完");
		// performLongClick returns true only if a long-click handler took the press; it opens a
		// dialog whose btn2 confirms the deletion.
		assertTrue(gone.performLongClick());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
		// Once the video is gone, getUploadVideosForId returns a row with a null id.
		assertNull(videos.getUploadVideosForId("999").getVideoId());
		assertEquals(0, pieces("999"));
		// Piece files are named by the id followed by the piece index and .3gp under daldevik, so
		// 9990.3gp is piece 0 of 999.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "daldevik/9990.3gp").exists());
		// The twelve rows less the deleted one.
		assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/**
	 * Two waiting uploads of three pieces each start when the screen opens, with no tap; both must
	 * finish and be listed.
	 */
	@Test
	public void twoVideosUploadingAtOnceEachReachTheServerUnderTheirOwnIds() throws Exception {
		Activity main = SignedIn.newUser();
		UpLoadVideosDB videos = UpLoadVideosDB.getInstance(app);
		waiting(3, "甲", "乙");

		MyUploadActivity.launch(main);
		Robolectric.buildActivity(MyUploadActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// Both rows from queryWb must reach state "1" within the same wait.
		Wait.until("both uploads' ends", 30000, () -> "1".equals(videos.queryWb(app.my_id).get(0).getUploadState())
				&& "1".equals(videos.queryWb(app.my_id).get(1).getUploadState()));
		String listed = SignedIn.get("/app/mt/videoopus/search.do?id=" + app.my_id);
		// The listing itself is the failure message, so a miss shows what the server returned.
		assertTrue(listed, listed.contains("甲") && listed.contains("乙"));
	}

	@Test
	public void pausingOneUploadLeavesTheOtherRunning() throws Exception {
		Activity main = SignedIn.newUser();
		UpLoadVideosDB videos = UpLoadVideosDB.getInstance(app);
		String[] ids = waiting(3, "甲", "乙");

		MyUploadActivity.launch(main);
		MyUploadActivity uploads = Robolectric.buildActivity(MyUploadActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// Only 甲 is paused, through its progress control.
		row(uploads, "甲").findViewById(R.id.progress).performClick();
		Wait.until("乙's end", 30000, () -> "1".equals(videos.getUploadVideosForId(ids[1]).getUploadState()));
		// 乙 finishing while 甲 stays at "2" with piece rows left shows that the pause stopped 甲
		// alone.
		assertEquals("2", videos.getUploadVideosForId(ids[0]).getUploadState());
		assertTrue(pieces(ids[0]) > 0);
	}

	/**
	 * An upload with no piece rows left that is not yet marked finished must still be brought to
	 * its end by the screen.
	 */
	@Test
	public void anUploadWithEveryPieceSentIsConfirmedBeforeItIsDone() throws Exception {
		Activity main = SignedIn.newUser();
		// With zero pieces, the row is made from an empty file and gets no piece rows.
		String id = waiting(0, "丙")[0];
		UploadVideos row = UpLoadVideosDB.getInstance(app).getUploadVideosForId(id);
		MultipartEntity piece = new MultipartEntity(); // its one piece reached the server, its confirmation did not
		// Builds a multipart post by hand with category MTV, the row's id, its uuid and client
		// file name, and 512 zero bytes named as piece 0 of this id.
		for (String[] part : new String[][] { { "category", "MTV" }, { "relativeId", id }, { "uuid", row.getUuId() },
				{ "clientFilename", row.getClientFileName() } }) {
			piece.addPart(part[0], new StringBody(part[1]));
		}
		piece.addPart("fileData", new ByteArrayBody(new byte[512], id + "0.3gp"));
		HttpPost post = new HttpPost(BaseRequest.UPLOADM3U8);
		post.setEntity(piece);
		// The server's answer contains Y when it takes the piece.
		assertTrue(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()).contains("Y"));

		MyUploadActivity.launch(main);
		Robolectric.buildActivity(MyUploadActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// Opening the screen alone must finish the upload: state "1", and the video in the
		// server's list.
		Wait.until("the upload's end", 20000, () -> "1".equals(UpLoadVideosDB.getInstance(app).getUploadVideosForId(id).getUploadState()));
		assertTrue(SignedIn.get("/app/mt/videoopus/search.do?id=" + app.my_id).contains("丙"));
	}

	/** Videos published on the server, each waiting on this phone with its pieces of 512 KB, under the ids returned. */
	private String[] waiting(int pieces, String... titles) throws Exception {
		String[] ids = new String[titles.length];
		for (int t = 0; t < titles.length; t++) {
			// The file is pieces × 512 KB long, so with 0 it is empty.
			File video = file(titles[t] + ".mp4", pieces * 512 * 1024);
			// Creating the video on the server returns an uploadValidate object; its relativeId
			// becomes the local id and its uuid goes into the row.
			JSONObject upload = new JSONObject(SignedIn.post("/app/mt/videoopus/add.do", "videoTitle="
					+ URLEncoder.encode(titles[t], "UTF-8") + "&videoFile=" + URLEncoder.encode(video.getPath(), "UTF-8")))
					.getJSONObject("uploadValidate");
			String id = ids[t] = upload.getString("relativeId");
			// The row's state is "0" here, a waiting upload that the screen starts on its own when
			// opened; the last field is the file's length in bytes.
			UpLoadVideosDB.getInstance(app).insertone(new UploadVideos(id, titles[t], "", app.my_id, "1", "0", upload.getString("uuid"), "MTV", id,
					video.getPath(), "0", String.valueOf(video.length())));
			// With no pieces the splitter is not called at all, which leaves no piece rows.
			int count = pieces == 0 ? 0 : VideoUtils.qiegeVideo(video.getPath(), id);
			for (int i = 0; i < count; i++) {
				UpLoadVideoFilesDB.getInstance(app).insertone(new UploadVideoFiles(id, String.valueOf(i), "0"));
			}
		}
		return ids;
	}

	/** The list row showing this title, as the list has laid it out. */
	private static View row(Activity screen, String title) {
		ListView list = (ListView) screen.findViewById(R.id.lv_video);
		// A ListView creates row views only when laid out, so it is measured and laid out at an
		// exact 480 × 4000 to give the rows seeded here a child view each.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
			if (name != null && title.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// Fails the test, naming the missing title.
		throw new AssertionError("no row " + title);
	}

	/** The comment count the server gives this seed video of 10001's. */
	private static String commentCount(String id) throws Exception {
		// recordsPerPage=100 asks for a single page large enough to hold the seed video without
		// paging.
		JSONArray data = new JSONObject(SignedIn.get("/app/mt/videoopus/search.do?id=10001&recordsPerPage=100")).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			if (id.equals(data.getJSONObject(i).getString("id"))) {
				return data.getJSONObject(i).getString("commentCount");
			}
		}
		throw new AssertionError("no video " + id);
	}

	/**
	 * Counts the piece rows still recorded for the video; each is removed once sent, so the count
	 * falls to 0 as an upload completes.
	 */
	private int pieces(String videoId) {
		return UpLoadVideoFilesDB.getInstance(app).queryWbForId(videoId).size();
	}

	/**
	 * A ready-made row for the list test, whose state is "1" for finished or "2" for unfinished;
	 * the name doubles as the client file name, and the uuid is u followed by the id.
	 */
	private UploadVideos uploaded(String id, String name, String date, String state) {
		return new UploadVideos(id, name, "", app.my_id, date, "0", "u" + id, "MTV", id, name, state, "1");
	}

	private File file(String name, int size) throws Exception {
		File file = new File(dcim, name);
		file.getParentFile().mkdirs();
		byte[] bytes = new byte[size];
		// Seeding Random with the size makes files of equal size identical on every run, so their
		// contents are reproducible.
		new Random(size).nextBytes(bytes);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	/**
	 * Does not create DCIM itself; it is called after file(), which does.
	 */
	private File cover() throws Exception {
		File file = new File(dcim, "cover.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// A blank 64 × 48 bitmap, compressed to JPEG at quality 90, is written as the cover.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** A backend answer in the app's session, as its screens read it. */
}
