package cn.daldevik.latte.activity.mysubject.recorded;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ListView;
import android.widget.SeekBar;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.support.ListRows;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.VideoView1;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The recorded-lesson player (PlayRecordActivity): the chosen lesson played, paused and sought, full
 * screen, the next lesson when one ends, progress kept per course in sp4 and shown on the lesson
 * list, and the lecturer card's follow button.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordActivityTest {

	/** The calls the screens left queued run before the next test logs in. */
	@After
	public void settle() throws Exception {
		SignedIn.settle();
	}

	@Test
	public void aLessonPlaysToItsEndAndTheNextOneFollows() throws Exception {
		LoginActivity login = SignedIn.newStudent();
		ReDetailNoBuyActivity detail = detail(login);
		ListRows.tap((ListView) detail.findViewById(R.id.lv_st), 0);
		ActivityController<PlayRecordActivity> first = player(detail);
		VideoView1 video = (VideoView1) first.get().findViewById(R.id.sf_play);
		ShadowVideoView shadow = shadowOf(video);
		Wait.until("the first lesson", 10000, () -> shadow.getVideoPath() != null);
		assertEquals("http://vod.example/vlmedia/5011/5011.m3u8", shadow.getVideoPath());

		first.get().findViewById(R.id.iv_recordcourse_start).performClick();
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		shadow.setDuration(120000);
		SeekBar bar = (SeekBar) first.get().findViewById(R.id.sb_progress);
		bar.setProgress(25);
		first.get().onStopTrackingTouch(bar);
		assertEquals(30000, video.getCurrentPosition());
		first.get().findViewById(R.id.iv_recordcourse_start).performClick();
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());

		// full screen: the system turns the screen, and the player fills it
		first.get().findViewById(R.id.iv_stretch).performClick();
		Configuration landscape = new Configuration(first.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		first.configurationChange(landscape);
		int screenHeight = first.get().getWindowManager().getDefaultDisplay().getHeight();
		assertEquals(screenHeight, first.get().findViewById(R.id.play_area).getLayoutParams().width);

		shadow.getOnCompletionListener().onCompletion(null);
		assertTrue(first.get().isFinishing());
		ActivityController<PlayRecordActivity> second = player(first.get());
		ShadowVideoView next = shadowOf((VideoView1) second.get().findViewById(R.id.sf_play));
		Wait.until("the second lesson", 10000, () -> next.getVideoPath() != null);
		assertEquals("http://vod.example/vlmedia/5012/5012.m3u8", next.getVideoPath());
		assertEquals(",0", FTApplication.sp4.getString("501-2", ""));
		destroy(first);
		destroy(second);

		// the lesson list shows the progress
		ReDetailNoBuyActivity again = detail(login);
		assertEquals(Arrays.asList("已学习 第一课 认识键盘", "正在学 第二课 手型与坐姿", "未学习 第三课 C大调音阶"),
				ListRows.texts((ListView) again.findViewById(R.id.lv_st)));

		// the last lesson ends the course: a notice and no further lesson
		ListRows.tap((ListView) again.findViewById(R.id.lv_st), 2);
		ActivityController<PlayRecordActivity> last = player(again);
		ShadowVideoView lastVideo = shadowOf((VideoView1) last.get().findViewById(R.id.sf_play));
		Wait.until("the last lesson", 10000, () -> lastVideo.getVideoPath() != null);
		lastVideo.getOnCompletionListener().onCompletion(null);
		assertEquals("此课程全部课时已经播放完成！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(last.get()).getNextStartedActivity());
		assertEquals(",0,2", FTApplication.sp4.getString("501-2", ""));
		destroy(last);
	}

	@Test
	public void theLecturerCardFollowsAndUnfollows() throws Exception {
		LoginActivity login = SignedIn.newStudent();
		ReDetailNoBuyActivity detail = detail(login);
		ListRows.tap((ListView) detail.findViewById(R.id.lv_st), 0);
		ActivityController<PlayRecordActivity> player = player(detail);
		Activity screen = player.get();
		Wait.until("the lecturer", 10000, () -> "关注".equals(text(screen, R.id.tv_gz))
				&& text(screen, R.id.tv_fans).startsWith("粉丝:"));
		assertEquals("张晓琴", text(screen, R.id.tv_name));
		int fans = Integer.parseInt(text(screen, R.id.tv_fans).substring(3));

		screen.findViewById(R.id.layout_gz).performClick();
		Wait.until("the follow", 10000, () -> "已关注".equals(text(screen, R.id.tv_gz))
				&& ("粉丝:" + (fans + 1)).equals(text(screen, R.id.tv_fans)));
		screen.findViewById(R.id.layout_gz).performClick();
		Wait.until("the unfollow", 10000, () -> "关注".equals(text(screen, R.id.tv_gz))
				&& ("粉丝:" + fans).equals(text(screen, R.id.tv_fans)));
		destroy(player);
	}

	/** The detail of course 501 with its lesson list up. */
	private static ReDetailNoBuyActivity detail(Activity from) throws Exception {
		ReDetailNoBuyActivity.launch(from, "501");
		ReDetailNoBuyActivity detail = SignedIn.opened(from, ReDetailNoBuyActivity.class);
		Wait.until("the lessons", 10000, () -> ListRows.texts((ListView) detail.findViewById(R.id.lv_st)).size() == 3);
		return detail;
	}

	/** The player the screen started, opened. */
	private static ActivityController<PlayRecordActivity> player(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(PlayRecordActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PlayRecordActivity.class, intent).setup();
	}

	/**
	 * Closes the player, which ends its progress thread and sensor listeners, once the calls its
	 * lecturer card has under way are answered on it (a later answer would find it gone).
	 */
	private static void destroy(ActivityController<PlayRecordActivity> player) throws Exception {
		SignedIn.settle();
		Wait.idleFor(50);
		player.pause().stop().destroy();
	}
}
