/*
 * Logs a known user in, opens the my-courses screen and checks its two tabs in turn. The recorded
 * tab lists two bought courses, and a tap on one starts the recorded-course detail with the course
 * id. The live tab, reached by a click, lists two live courses with their start state, and a tap
 * on one starts the live-course detail. Both lists fill once the server answers, so every check
 * first waits for its row count.
 */
package cn.daldevik.latte.activity.mysubject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.mysubject.opencl.OpDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.recorded.ReDetailNoBuyActivity;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.support.ListRows;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My courses (MySubjectActivity): the recorded and the live courses the user bought, each opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class MySubjectActivityTest {

	/** The calls the screens left queued run before the next test logs in. */
	@After
	public void settle() throws Exception {
		// Shared sign-in state is left settled here so a queued call from this test cannot land
		// during the next test's login.
		SignedIn.settle();
	}

	@Test
	public void theBoughtCoursesOfEachTabOpenTheirDetails() throws Exception {
		LoginActivity login = SignedIn.logIn("10001");
		MySubjectActivity.launch(login);
		MySubjectActivity mine = SignedIn.opened(login, MySubjectActivity.class);
		// The list fills after the courses request returns, so the test polls the row count rather
		// than reading the list at once.
		Wait.until("the recorded courses", 10000, () -> rows(mine, R.id.lv_recorded) == 2);
		List<String> recorded = ListRows.texts((ListView) mine.findViewById(R.id.lv_recorded));
		assertTrue(recorded.toString(), recorded.get(0).contains("钢琴入门录播") && recorded.get(1).contains("古筝基础录播"));
		// Row 1 is the second course, the 古筝 one, whose record id is expected to be 503.
		ListRows.tap((ListView) mine.findViewById(R.id.lv_recorded), 1);
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(ReDetailNoBuyActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("503", detail.getStringExtra("to_record_id"));

		// tv_public switches the screen to the live-course list, which loads on its own.
		mine.findViewById(R.id.tv_public).performClick();
		Wait.until("the live courses", 10000, () -> rows(mine, R.id.lv_opencl) == 2);
		List<String> live = ListRows.texts((ListView) mine.findViewById(R.id.lv_opencl));
		// 401 begins tomorrow, 402 is on
		assertTrue(live.toString(), live.get(0).contains("乐理基础直播课") && live.get(0).matches(".*[01]天\\d+时\\d+分.*"));
		assertTrue(live.toString(), live.get(1).contains("视唱练耳公开课") && live.get(1).contains("已上课"));
		// Row 0 is lesson 401, which has not begun, and its detail still opens with the lesson id.
		ListRows.tap((ListView) mine.findViewById(R.id.lv_opencl), 0);
		detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(OpDetailNoBuyActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("401", detail.getStringExtra("to_opencl_id"));
	}

	/**
	 * This gives 0 while the list view is not yet found, so a wait can poll it before the tab is
	 * laid out.
	 */
	private static int rows(MySubjectActivity screen, int list) {
		ListView view = (ListView) screen.findViewById(list);
		return view == null ? 0 : ListRows.texts(view).size();
	}
}
