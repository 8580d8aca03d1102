/*
 * Drives the user-video player through its info header, the video controls, like, follow, share, a
 * recommendation, and the comment list with reply and delete. open() starts the screen the way its
 * own launch method does, from a fresh user's main screen, and builds it in portrait. The info
 * header lives inside the comment list at adapter position 1. The static helpers find, type,
 * longPress and clickRow work that list and the delete dialog. The masked-singer and teacher-sing
 * tests reuse these helpers.
 */
package cn.daldevik.latte.activity.mysubject.found;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.share.ShareUtils;
import cn.daldevik.latte.entity.MtVideoCommentEntity;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The user-video player: the video and its info, like, follow, share, recommendations and comments. */
@RunWith(RobolectricTestRunner.class)
public class FoundDetailPlayActivityTest {

	@Test
	public void playsTheVideoLikesFollowsSharesAndOpensARecommendation() throws Exception {
		FoundDetailPlayActivity screen = open("702");
		// The title appearing is the sign that the video's info request has returned.
		Wait.until("the video's info", 10000, () -> text(screen, R.id.private_nav_title_tv).equals("#我是MT#小提琴练习 梁祝片段"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llayout_comment_send).getVisibility());
		View header = header(screen);
		assertEquals("王小红", text(header, R.id.tv_user_info_name));
		assertEquals("1", text(header, R.id.tv_play_zan_count));
		// Recommendations come from a separate request, so the test waits for the second title to
		// be filled.
		Wait.until("the recommendations", 10000, () -> !text(header, R.id.tv_recommend_title_2).isEmpty());

		// The same button starts playback and then pauses it.
		screen.findViewById(R.id.iv_recordcourse_start).performClick();
		ShadowVideoView player = shadowOf((VideoView) screen.findViewById(R.id.sf_play));
		assertEquals("http://vod.musiclessons.example/mt/video/702/702.mp4", player.getVideoPath());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		screen.findViewById(R.id.iv_recordcourse_start).performClick();
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		// The duration is set on the shadow, since no media is decoded here. The expected 50000 ms
		// below is 25% of these 200000 ms.
		player.setDuration(200000);
		SeekBar seek = (SeekBar) screen.findViewById(R.id.sb_progress);
		seek.setProgress(25);
		// Setting progress from code does not end a touch, so the test calls the seek-bar callback
		// on which the screen seeks.
		screen.onStopTrackingTouch(seek);
		assertEquals(50000, ((VideoView) screen.findViewById(R.id.sf_play)).getCurrentPosition());
		screen.findViewById(R.id.iv_stretch).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
		// In landscape, the back arrow returns to portrait instead of finishing the screen, as the
		// next assert checks.
		screen.findViewById(R.id.private_nav_left_img).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
		assertFalse(screen.isFinishing());

		// The like button toggles: the count goes from 1 to 2, then back to 1 on the second click.
		header.findViewById(R.id.llayout_play_zan).performClick();
		Wait.until("the like", 10000, () -> text(header, R.id.tv_play_zan_count).equals("2"));
		header.findViewById(R.id.llayout_play_zan).performClick();
		Wait.until("the unlike", 10000, () -> text(header, R.id.tv_play_zan_count).equals("1"));

		assertEquals("加关注", text(header, R.id.btn_guanzhu));
		header.findViewById(R.id.btn_guanzhu).performClick();
		Wait.until("the follow", 10000, () -> text(header, R.id.btn_guanzhu).equals("已关注"));
		header.findViewById(R.id.btn_guanzhu).performClick();
		Wait.until("the unfollow", 10000, () -> text(header, R.id.btn_guanzhu).equals("加关注"));

		header.findViewById(R.id.llayout_play_share).performClick();
		assertTrue(ShareUtils.getInstance(screen).getShareDialog().isShowing());
		ShareUtils.getInstance(screen).getShareDialog().dismiss();

		// Opening a recommendation finishes this player and starts a new one for a different video
		// id.
		header.findViewById(R.id.rl_recommend_start_1).performClick();
		assertTrue(screen.isFinishing());
		String next = shadowOf(screen).getNextStartedActivity().getStringExtra(FoundDetailPlayActivity.KEY_VIDEO_ID);
		assertNotEquals("702", next);
	}

	@Test
	public void commentsAreAddedRepliedToAndDeletedButNotEmptyOrOthers() throws Exception {
		// Video 701 is the one that already has a comment by 王小红.
		FoundDetailPlayActivity screen = open("701");
		ListView comments = (ListView) screen.findViewById(R.id.lv_pl);
		// find returns -1 until the comment is there, and any match sits after the two header
		// rows, so > 0 means it has loaded.
		Wait.until("the comments", 10000, () -> find(comments, "弹得真好") > 0);
		// The count is kept so the test can check that a blank send leaves it alone and that the
		// deletes bring it back.
		String count = text(header(screen), R.id.tv_comment_count);

		// A text of only spaces must be dropped. After half a second the count is unchanged.
		type(screen, "  ");
		screen.findViewById(R.id.tv_send).performClick();
		Wait.idleFor(500);
		assertEquals(count, text(header(screen), R.id.tv_comment_count));
		type(screen, "节奏很稳");
		screen.findViewById(R.id.tv_send).performClick();
		Wait.until("my comment", 10000, () -> find(comments, "节奏很稳") > 0);
		assertNotEquals(count, text(header(screen), R.id.tv_comment_count));

		// A tap on someone's comment turns the box into a reply to them, which the hint names.
		comments.performItemClick(null, find(comments, "弹得真好"), 0);
		assertEquals("回复王小红:", ((EditText) screen.findViewById(R.id.et_dopl)).getHint().toString());
		type(screen, "同意");
		screen.findViewById(R.id.tv_send).performClick();
		Wait.until("my reply", 10000, () -> find(comments, "同意") > 0);
		// The reply's entity carries the commentator it answers.
		assertEquals("王小红", ((MtVideoCommentEntity) comments.getAdapter().getItem(find(comments, "同意"))).getReplyCommentator());

		// Long press on another user's comment is not taken, so no delete dialog opens.
		assertFalse(longPress(comments, find(comments, "加油！")));
		// Each of the user's own lines is deleted through the selection dialog's 删除 row and then
		// its confirm button btn2.
		for (String mine : new String[] { "节奏很稳", "同意" }) {
			assertTrue(longPress(comments, find(comments, mine)));
			clickRow(ShadowDialog.getLatestDialog(), "删除");
			ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
			Wait.until(mine + " deleted", 10000, () -> find(comments, mine) < 0);
		}
		// One comment and one reply added, then two deleted, leave the count where it started.
		assertEquals(count, text(header(screen), R.id.tv_comment_count));
		// Once comments change, the screen sets RESULT_OK for whoever opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	/** The screen as launch(...) starts it for a new user. */
	static FoundDetailPlayActivity open(String videoId) throws Exception {
		Activity main = SignedIn.newUser();
		FoundDetailPlayActivity.launch(main, videoId);
		// The intent launch() started is fed to the controller, so the screen gets exactly the
		// extras launch puts in.
		return portrait(Robolectric.buildActivity(FoundDetailPlayActivity.class, shadowOf(main).getNextStartedActivity()));
	}

	/** Sets the screen up in the manifest's screenOrientation, which Robolectric does not apply. */
	static <T extends Activity> T portrait(ActivityController<T> screen) {
		// The orientation is set before setup, so the screen's create and layout already run in
		// portrait.
		screen.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return screen.setup().get();
	}

	/** The list's own header (the video's info), added after the pull-to-refresh one. */
	static View header(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.lv_pl);
		// The row at position 1 is the header the screen fills. Tests hold it and read its later
		// updates from it.
		return list.getAdapter().getView(1, null, list);
	}

	static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.et_dopl)).setText(text);
	}

	/** The list position of the comment with this text, or -1. */
	static int find(ListView list, String content) {
		// The scan covers every adapter position, headers included, and the instanceof check skips
		// anything that is not a comment.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MtVideoCommentEntity && content.equals(((MtVideoCommentEntity) item).getContent())) {
				return i;
			}
		}
		return -1;
	}

	/** A long press on a row, as the list hands it on; true when the screen takes it. */
	static boolean longPress(ListView list, int position) {
		// The listener is called directly with a null view, as only the position matters here. Its
		// boolean return tells whether the screen took the press.
		return list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
	}

	/** Taps the row of a SelecteDialog that shows this text. */
	static void clickRow(Dialog dialog, String text) {
		// The dialog's content root holds one child whose children are the option rows, each with
		// a tv_item label.
		ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content))
				.getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (text.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_item)).getText().toString())) {
				rows.getChildAt(i).performClick();
				return;
			}
		}
		// This fails the test when the dialog offers no row with that text.
		throw new AssertionError("no row " + text);
	}
}
