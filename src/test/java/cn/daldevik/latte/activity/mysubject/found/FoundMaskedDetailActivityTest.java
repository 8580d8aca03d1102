/*
 * Exercises the masked-singer entry screen with the player test's helpers. Entry 801 is in an open
 * voting term and entry 802 in a closed one. The flower button's background colour shows whether
 * flowers can be given. A user can give one flower per term: a second click leaves the count, and
 * in a closed term the click changes nothing. Follow, share, play and pause, and reply-then-delete
 * of the user's own comment are also checked.
 */
package cn.daldevik.latte.activity.mysubject.found;

import static cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivityTest.clickRow;
import static cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivityTest.find;
import static cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivityTest.header;
import static cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivityTest.longPress;
import static cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivityTest.portrait;
import static cn.daldevik.latte.support.ScreenDump.text;
import static cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.share.ShareUtils;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** A masked-singer entry: its player, one flower while the term is open, follow, share and comments. */
@RunWith(RobolectricTestRunner.class)
public class FoundMaskedDetailActivityTest {

	@Test
	public void playsTakesOneFlowerFollowsSharesAndTakesComments() throws Exception {
		// A new user has given no flower yet, so the first click must count.
		Activity main = SignedIn.newUser();
		FoundMaskedDetailActivity screen = open(main, "801");
		Wait.until("the entry", 10000, () -> text(screen, R.id.private_nav_title_tv).equals("模仿秀 我的歌声里"));
		View header = header(screen);
		assertEquals("王小红", text(header, R.id.tv_user_info_name));
		assertEquals("1", text(header, R.id.tv_flowers_count));
		// The bright background marks an open term, unlike the translucent one checked for entry
		// 802.
		assertEquals(0xFFFFD84F, ((ColorDrawable) header.findViewById(R.id.llayout_play_zan).getBackground()).getColor());

		screen.findViewById(R.id.iv_recordcourse_start).performClick();
		ShadowVideoView player = shadowOf((VideoView) screen.findViewById(R.id.sf_play));
		// The path uses the masked-singer video host, not the one the user-video player uses.
		assertEquals("http://vod.service.example/cvc/video/801.mp4", player.getVideoPath());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		screen.findViewById(R.id.iv_recordcourse_start).performClick();
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

		header.findViewById(R.id.llayout_play_zan).performClick();
		Wait.until("the flower", 10000, () -> text(header, R.id.tv_flowers_count).equals("2"));
		// A second flower in the same term must not raise the count. The test waits half a second
		// before checking it is still 2.
		header.findViewById(R.id.llayout_play_zan).performClick();
		Wait.idleFor(500);
		assertEquals("2", text(header, R.id.tv_flowers_count));

		header.findViewById(R.id.btn_guanzhu).performClick();
		Wait.until("the follow", 10000, () -> text(header, R.id.btn_guanzhu).equals("已关注"));
		header.findViewById(R.id.btn_guanzhu).performClick();
		Wait.until("the unfollow", 10000, () -> text(header, R.id.btn_guanzhu).equals("加关注"));

		header.findViewById(R.id.llayout_play_share).performClick();
		assertTrue(ShareUtils.getInstance(screen).getShareDialog().isShowing());
		ShareUtils.getInstance(screen).getShareDialog().dismiss();

		ListView comments = (ListView) screen.findViewById(R.id.lv_pl);
		Wait.until("the comments", 10000, () -> find(comments, "高音很稳") > 0);
		// The reply answers 高音很稳, then is long-pressed and deleted because it is the user's own.
		comments.performItemClick(null, find(comments, "高音很稳"), 0);
		type(screen, "真的");
		screen.findViewById(R.id.tv_send).performClick();
		Wait.until("my reply", 10000, () -> find(comments, "真的") > 0);
		assertTrue(longPress(comments, find(comments, "真的")));
		clickRow(ShadowDialog.getLatestDialog(), "删除");
		// btn2 confirms the delete the 删除 row asked for.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
		Wait.until("my reply deleted", 10000, () -> find(comments, "真的") < 0);
	}

	@Test
	public void noFlowerOnceTheTermIsOver() throws Exception {
		FoundMaskedDetailActivity screen = open(SignedIn.newUser(), "802");
		View header = header(screen);
		// The count is awaited at 1 because the header is empty until the entry loads.
		Wait.until("the entry", 10000, () -> text(header, R.id.tv_flowers_count).equals("1"));
		// A closed term shows the translucent background, and a click then leaves the count at 1.
		assertEquals(0x1EFFFFFF, ((ColorDrawable) header.findViewById(R.id.llayout_play_zan).getBackground()).getColor());
		header.findViewById(R.id.llayout_play_zan).performClick();
		Wait.idleFor(500);
		assertEquals("1", text(header, R.id.tv_flowers_count));
	}

	/**
	 * The launching activity is passed in so the caller picks the user. Like the player test's
	 * open, the built screen gets exactly the intent launch() started.
	 */
	private static FoundMaskedDetailActivity open(Activity from, String id) {
		FoundMaskedDetailActivity.launch(from, id);
		return portrait(Robolectric.buildActivity(FoundMaskedDetailActivity.class, shadowOf(from).getNextStartedActivity()));
	}
}
