/*
 * Drives the course home page of the main screen under Robolectric. It signs in through MainScreen
 * and waits for the recorded and live course titles to fill. It then clicks course rows, section
 * buttons and every ad slide, and checks each screen started through StartedScreen.next(). Last,
 * it waits for the slider to move on by itself and refreshes the page. The @After step closes the
 * main screen and clears the shared HTTP client's cookies, so the next test starts without this
 * session.
 */
package cn.daldevik.latte.fragment.home;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.support.MainScreen;
import cn.daldevik.latte.support.StartedScreen;
import cn.daldevik.latte.support.Wait;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The course home page of the main screen: the ad slider, the recorded and live courses, refresh, more. */
@RunWith(RobolectricTestRunner.class)
public class FragmentCourseTest {

	@After
	public void forgetTheSession() throws Exception {
		MainScreen.close();
		HttpHandler.HTTPCLIENT.getCookieStore().clear();
	}

	@Test
	public void theHomePageShowsCoursesAndAdsThatOpenTheirScreens() throws Exception {
		MainActivity main = MainScreen.open("10001", "123456").get();
		FragmentCourse course = MainScreen.page(main, FragmentCourse.class);
		View view = course.getView();
		TextView firstRecorded = (TextView) view.findViewById(R.id.tv_record_title_1);
		// The title views are empty until the page's data arrives, so a non-empty first recorded
		// title stands for the whole page having loaded.
		Wait.until("the course home", 10000, () -> firstRecorded.getText().length() > 0);
		assertEquals("钢琴入门录播", firstRecorded.getText().toString());
		assertEquals("古筝基础录播", text(view, R.id.tv_record_title_3));
		assertEquals("张晓琴", text(view, R.id.tv_record_name_1));
		assertEquals("乐理基础直播课", text(view, R.id.tv_opencl_title_1));
		assertEquals("视唱练耳公开课", text(view, R.id.tv_opencl_title_2));

		assertOpens(view, R.id.rl_record_start_1, "ReDetailNoBuyActivity to_record_id=501");
		assertOpens(view, R.id.rl_opencl_start_2, "OpDetailNoBuyActivity to_opencl_id=402");
		assertOpens(view, R.id.audio_layout, "RecordActivity");
		assertOpens(view, R.id.public_layout, "OpenClActivity");

		ViewPager slider = (ViewPager) view.findViewById(R.id.vp_guanggao);
		// Seven slides are clicked once each; comparing sets of seven strings also proves every
		// slide opened a different screen, whatever their order.
		assertEquals(7, slider.getAdapter().getCount());
		Set<String> opened = new HashSet<String>();
		for (int i = 0; i < 7; i++) {
			((View) slider.getAdapter().instantiateItem(slider, i)).performClick();
			opened.add(StartedScreen.next());
		}
		assertEquals(new HashSet<String>(Arrays.asList("ReDetailNoBuyActivity to_record_id=501",
				"OpDetailNoBuyActivity to_opencl_id=402",
				"EventWebActivity eventId= title=春季音乐节 url=http://www.lessons.example/html/festival.html",
				"FoundWebGroupActivity title=华中音乐学院器乐大赛 url=http://www.app-host.example/ct/wap/hzy/index.html?competitionId=7",
				"android.intent.action.VIEW http://www.service.example/html/agreement_1.html",
				"FoundDetailPlayActivity key_video_id=701", "OpenClActivity")), opened);
		// Item 1 becoming current within 8 s shows the slider advances without any swipe.
		Wait.until("the slider to advance", 8000, () -> slider.getCurrentItem() == 1);

		// Clearing the title first makes the later wait see text put there by the refresh, not the
		// old text.
		firstRecorded.setText("");
		course.onRefresh();
		// Moves the main looper's clock on 2 s so work the refresh posts with a delay can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Wait.until("the refreshed course home", 10000, () -> firstRecorded.getText().length() > 0);
		assertEquals("钢琴入门录播", firstRecorded.getText().toString());
	}

	/**
	 * Clicks the view and expects exactly the described screen to be the next one reported as
	 * started.
	 */
	private static void assertOpens(View view, int id, String screen) {
		view.findViewById(id).performClick();
		assertEquals(screen, StartedScreen.next());
	}
}
