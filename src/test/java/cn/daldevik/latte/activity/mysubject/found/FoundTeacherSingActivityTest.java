/*
 * Signs a known user in, starts the teacher-sing screen for term 2 through its launch method and
 * builds it in portrait. It checks the mentor card and the two recommended course titles, then
 * plays and pauses the term's video. A tap on the second recommendation must open the
 * recorded-course detail for course 502.
 */
package cn.daldevik.latte.activity.mysubject.found;

import static cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivityTest.portrait;
import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.mysubject.recorded.ReDetailNoBuyActivity;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** Teacher sings: the term's video, its mentor and the two recommended courses. */
@RunWith(RobolectricTestRunner.class)
public class FoundTeacherSingActivityTest {

	@Test
	public void showsTheTermsVideoItsMentorAndOpensARecommendedCourse() throws Exception {
		Activity main = SignedIn.as("10001", "123456");
		FoundTeacherSingActivity.launch(main, "2");
		FoundTeacherSingActivity screen = portrait(
				Robolectric.buildActivity(FoundTeacherSingActivity.class, shadowOf(main).getNextStartedActivity()));
		// The mentor's name appearing means the term's info has loaded.
		Wait.until("the mentor", 10000, () -> text(screen, R.id.tv_user_info_name).equals("陈明远"));
		assertEquals("示范 小幸运", text(screen, R.id.private_nav_title_tv));
		assertEquals("吉他弹唱", text(screen, R.id.tv_user_dec));
		assertEquals("陈明远老师，小提琴与吉他教师。", text(screen, R.id.tv_user_work));
		// The recommended courses load separately, so the test waits for the second title before
		// reading the first.
		Wait.until("the courses", 10000, () -> text(screen, R.id.tv_recommend_title_2).equals("吉他弹唱录播"));
		assertEquals("钢琴入门录播", text(screen, R.id.tv_recommend_title_1));

		screen.findViewById(R.id.iv_recordcourse_start).performClick();
		ShadowVideoView player = shadowOf((VideoView) screen.findViewById(R.id.sf_play));
		assertEquals("http://vod.service.example/cvc/video/t2.mp4", player.getVideoPath());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		screen.findViewById(R.id.iv_recordcourse_start).performClick();
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

		// The second recommendation is the 吉他弹唱 course, record id 502.
		screen.findViewById(R.id.rl_recommend_start_2).performClick();
		Intent course = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReDetailNoBuyActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("502", course.getStringExtra("to_record_id"));
	}
}
