/*
 * Logs in as 10001 through the login screen, then walks the score upload from My uploads step by
 * step. It goes through an abandoned draft, each validation toast in turn, pictures from the
 * album, a removal in the preview and a camera photo, then the type and the upload itself. The
 * album holds MediaStore rows that inAlbum fills with 34-pixel-wide PNGs, and the camera photo is
 * written 35 pixels wide, so the widths of the detail screen's thumbnails tell which pictures
 * became pages. Intents are read in order from the application's queue of started activities,
 * which must hold no leftovers when a step reads it.
 */
package cn.daldevik.latte.activity.myupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.activity.myupload.pic.PhotoActivity;
import cn.daldevik.latte.activity.myupload.pic.TestPicActivity;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperDetailActivity;
import cn.daldevik.latte.support.ListRows;
import cn.daldevik.latte.support.LoginScreen;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.XListView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Uploading a score from My uploads (上传曲谱): composer, name and type, a chapter whose pictures
 * come from the album, the preview and the camera; the score then heads the user's scores, and
 * its pages are the pictures sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadMusicPaperActivityTest {

	/**
	 * Activities here start through the application, so intents and popup windows are read from
	 * its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The login leaves a session cookie in the static HTTP client; clearing it stops later tests
	 * from running signed in.
	 */
	@After
	public void forgetTheSession() {
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void theUploadedScoreHeadsMyScoresWithThePicturesSentAsItsPages() throws Exception {
		LoginScreen.logIn("10001", "123456");
		assertTrue(LoginScreen.opensAScreenOr("账号或密码错误"));
		// The login screen starts MainActivity, whose intent is queued on the application.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup()
				.get();
		// my_id is filled in when the main screen's profile loads, and the flow waits for it
		// before going on.
		Wait.until("the main screen's profile", 10000, () -> ((FTApplication) app).my_id != null);
		// Two album pictures, a.png and b.png, both 34 pixels wide.
		inAlbum("a.png");
		inAlbum("b.png");
		// A draft of two chapters, left with back: none of it goes with the score uploaded next.
		ActivityController<UploadMusicPaperActivity> draft = Robolectric.buildActivity(UploadMusicPaperActivity.class).setup();
		for (int i = 0; i < 2; i++) {
			// Each add appends a chapter view to layout_add, so chapter i is child i.
			draft.get().findViewById(R.id.btn_add).performClick();
			View chapter = ((LinearLayout) draft.get().findViewById(R.id.layout_add)).getChildAt(i);
			((EditText) chapter.findViewById(R.id.et_title1)).setText("草稿" + i);
			// Chapter 0 takes album picture 0, and chapter 1 takes picture 1.
			fromAlbum((GridView) chapter.findViewById(R.id.newgridview), i);
		}
		draft.get().onBackPressed();
		draft.pause().stop().destroy();

		// Drops any intents left queued, so the next one read is the one MyUploadActivity.launch
		// queues.
		shadowOf(app).clearNextStartedActivities();
		MyUploadActivity.launch(main);
		MyUploadActivity myUploads = Robolectric.buildActivity(MyUploadActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// The right navigation button opens a popup, and its layout_upqupu entry starts the score
		// upload screen.
		myUploads.findViewById(R.id.nav_right).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_upqupu).performClick();
		ActivityController<UploadMusicPaperActivity> screen = Robolectric.buildActivity(UploadMusicPaperActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		UploadMusicPaperActivity upload = screen.get();

		// Validation runs in the order checked here, each step with its own toast: no chapter,
		// then a chapter without a title, then a chapter without pictures.
		upload.findViewById(R.id.btn_upload).performClick();
		assertEquals("请传入乐章", ShadowToast.getTextOfLatestToast());
		upload.findViewById(R.id.btn_add).performClick();
		View chapter = ((LinearLayout) upload.findViewById(R.id.layout_add)).getChildAt(0);
		GridView grid = (GridView) chapter.findViewById(R.id.newgridview);
		// Position 0 of an empty chapter's grid is the add cell, which refuses to open the picker
		// while the title is empty.
		grid.performItemClick(null, 0, 0);
		assertEquals("请输入乐章标题", ShadowToast.getTextOfLatestToast());
		((EditText) chapter.findViewById(R.id.et_title1)).setText("第一乐章");
		upload.findViewById(R.id.btn_upload).performClick();
		assertEquals("请传入曲谱", ShadowToast.getTextOfLatestToast());

		// Album: both pictures; the preview then takes the first out again.
		fromAlbum(grid, 0, 1);
		// Two pictures, plus the add cell, which stays last.
		assertEquals(3, grid.getAdapter().getCount());
		// Tapping a picture rather than the add cell opens the preview, and deleting there removes
		// a.png from the chapter.
		grid.performItemClick(null, 0, 0);
		PhotoActivity preview = Robolectric.buildActivity(PhotoActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		preview.findViewById(R.id.photo_bt_del).performClick();
		assertEquals(2, grid.getAdapter().getCount());

		// Camera: a photo added to the same chapter.
		grid.performItemClick(null, 1, 1);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names the file to write; the test writes a 35-pixel-wide picture there
		// before returning RESULT_OK.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture(photo, 35);
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		// b.png and the photo, plus the add cell.
		assertEquals(3, grid.getAdapter().getCount());
		// the title edited after the pictures is the one sent
		chapter.findViewById(R.id.bt_fs).performClick();
		((EditText) chapter.findViewById(R.id.et_title1)).setText("第1乐章");
		chapter.findViewById(R.id.bt_fs).performClick();

		// A suffix taken from the clock makes the name unlikely to match an earlier run's score.
		String name = "练习曲" + System.nanoTime() % 100000;
		((EditText) upload.findViewById(R.id.tv_musicpapername)).setText(name);
		((EditText) upload.findViewById(R.id.tv_composer)).setText("车尔尼");
		upload.findViewById(R.id.btn_upload).performClick();
		// The composer and name are given, but no type yet.
		assertEquals("请将资料填写完整", ShadowToast.getTextOfLatestToast());
		upload.findViewById(R.id.layout_type).performClick();
		// The popup's third type puts up_qp_type3 into tv_musicpaper_type, and the same text is
		// expected on the list row later.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_type3).performClick();
		assertEquals(app.getString(R.string.up_qp_type3),
				((TextView) upload.findViewById(R.id.tv_musicpaper_type)).getText().toString());
		upload.findViewById(R.id.btn_upload).performClick();
		// The upload screen starting another activity marks the end of this step, and by then both
		// screens are finishing.
		Wait.until("the score's upload tickets", 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(upload.isFinishing() && myUploads.isFinishing());

		// The queued intent opens My uploads on its scores list, lv_yuepu.
		MyUploadActivity myScores = Robolectric.buildActivity(MyUploadActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		Wait.until("the pages sent", 20000, () -> ShadowToast.showedToast("曲谱上传成功"));
		// The list is looked up inside the wait because it may not exist yet; its first page holds
		// ten rows.
		Wait.until("my scores", 10000, () -> {
			XListView scores = (XListView) myScores.findViewById(R.id.lv_yuepu);
			return scores != null && ListRows.count(scores) == 10;
		});
		XListView scores = (XListView) myScores.findViewById(R.id.lv_yuepu);
		// Row 0 is the newest score, the one just uploaded.
		View newest = ListRows.row(scores, 0);
		assertEquals(name, ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("车尔尼", ((TextView) newest.findViewById(R.id.tv_author)).getText().toString());
		assertEquals(app.getString(R.string.up_qp_type3), ((TextView) newest.findViewById(R.id.tv_type)).getText().toString());
		// Load-more brings the count to eleven.
		ListRows.loadMore(scores);
		Wait.until("page 2 of my scores", 10000, () -> ListRows.count(scores) == 11);

		ListRows.tap(scores, 0);
		MusicPaperDetailActivity detail = Robolectric.buildActivity(MusicPaperDetailActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// Thumbnail 0 is 34 px wide (b.png) and thumbnail 1 is 35 px (the camera photo), so a.png,
		// removed in the preview, was not sent and the order was kept.
		Wait.until("the pages' thumbnails", 10000, () -> width(detail, 0) == 34 && width(detail, 1) == 35);
		assertEquals("第1乐章", ((TextView) ((LinearLayout) detail.findViewById(R.id.dt_relayout)).getChildAt(0)).getText()
				.toString());
		// Two children make one chapter, so none of the draft's two chapters went with this score.
		assertEquals("one chapter, its title and pages", 2, ((LinearLayout) detail.findViewById(R.id.dt_relayout)).getChildCount());
	}

	/** The chapter's add cell, 相册, the album's pictures at these places ticked, and 完成. */
	private void fromAlbum(GridView chapter, int... pictures) {
		// Called only on a chapter with no pictures yet, where position 0 is the add cell.
		chapter.performItemClick(null, 0, 0);
		// The popup's 相册 entry starts the album screen, TestPicActivity.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		TestPicActivity album = Robolectric.buildActivity(TestPicActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		// Each listed position is ticked in the album's grid, and bt then hands the picks back to
		// the chapter.
		for (int picture : pictures) {
			((GridView) album.findViewById(R.id.gridview)).performItemClick(null, picture, picture);
		}
		album.findViewById(R.id.bt).performClick();
	}

	/** A picture 34 pixels wide in the device's album (MediaStore). */
	private void inAlbum(String name) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Inserting the row yields its URI, and querying DATA on that URI gives the file path the
		// album reads, where the picture is then written.
		Cursor row = app.getContentResolver().query(
				app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		picture(new File(row.getString(0)), 34);
		row.close();
	}

	/** A solid PNG picture of the given width. */
	private static void picture(File file, int width) throws Exception {
		file.getParentFile().mkdirs();
		// A new TYPE_INT_RGB image is all black, 20 pixels high; only its width matters to the
		// checks.
		ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	/** Width of the picture thumbnail i of the detail's first chapter shows, or -1 while loading. */
	private static int width(MusicPaperDetailActivity detail, int i) {
		LinearLayout chapters = (LinearLayout) detail.findViewById(R.id.dt_relayout);
		// The detail screen fills dt_relayout with a title view followed by a grid for each
		// chapter, so fewer than two children means it has not loaded.
		if (chapters.getChildCount() < 2) {
			return -1;
		}
		GridView grid = (GridView) chapters.getChildAt(1);
		// getView builds the cell afresh for position i; any drawable other than a BitmapDrawable
		// counts as not loaded and gives -1.
		ImageView thumbnail = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_img);
		Drawable shown = thumbnail.getDrawable();
		return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : -1;
	}
}
