/*
 * Opens live courses 401, 402, 404 and 405 as a fresh student, each chosen for a different state:
 * paid, room not yet open, free and on air, and ended. The private open helper launches the detail
 * from any activity and returns it through SignedIn.opened, so one login can open several details
 * in turn. Started screens are caught with Robolectric's getNextStartedActivity, which hands out
 * each queued intent once, so each intent is read right after the tap that starts it.
 */
package cn.daldevik.latte.activity.mysubject.opencl;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.mysubject.newopencl.LivePlayActivity;
import cn.daldevik.latte.activity.mysubject.recorded.PlayRecordActivity;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.support.ListRows;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;
import cn.daldevik.latte.widget.FTApplication;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A live course's detail (OpDetailNoBuyActivity): free or paid, its trial and live lessons, the
 * classroom while the lecturer's room stands (haschatroom.do), else the countdown or the end, the
 * like, the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class OpDetailNoBuyActivityTest {

	/** The calls the screens left queued run before the next test logs in. */
	@After
	public void settle() throws Exception {
		SignedIn.settle();
	}

	@Test
	public void aFreeCourseOnAirOpensItsClassroomAndIsLiked() throws Exception {
		LoginActivity login = SignedIn.newStudent();
		OpDetailNoBuyActivity detail = open(login, "404");
		// The label and clickability are awaited together, because an open classroom is recognised
		// only when both hold.
		Wait.until("the classroom's state", 15000, () -> "进入教室".equals(text(detail, R.id.tv_begindate))
				&& ((TextView) detail.findViewById(R.id.tv_begindate)).isClickable());
		assertEquals("免费", text(detail, R.id.tv_price));
		// The screen leaves the room name in the static FTApplication.roomName; it contains course
		// 404 and period 40412, the same period id that is handed to the classroom below.
		assertEquals("l_404_40412_20001", FTApplication.roomName);
		ListView live = (ListView) detail.findViewById(R.id.lv_zb);
		// The live list fills after the course itself, so its count of 2 is awaited before the
		// rows are read.
		Wait.until("the live lessons", 10000, () -> live.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("未开始 第一讲 拍号", "未开始 第二讲 切分节奏"), ListRows.texts(live));

		detail.findViewById(R.id.join_btn).performClick();
		Intent classroom = shadowOf(detail).getNextStartedActivity();
		assertEquals(LivePlayActivity.class.getName(), classroom.getComponent().getClassName());
		assertEquals("40412", classroom.getStringExtra("key_period_id"));
		// The classroom is given the second lesson's period and name, which match the period
		// inside roomName.
		assertEquals("第二讲 切分节奏", classroom.getStringExtra("key_lesson_name"));

		ImageView like = detail.getTopNavigation().getRightIcon();
		// Unlike the one-to-one test, the icon itself is tapped here.
		like.performClick();
		Wait.until("the like", 10000, () -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.like_focused);
		assertEquals("Y", new JSONObject(SignedIn.get("/app/cm/coursepraise/validate.do?courseId=404")).get("result"));
		// A second tap on the same icon withdraws the like, and validate.do then answers "N".
		like.performClick();
		Wait.until("the like taken back", 10000,
				() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.like_normal);
		assertEquals("N", new JSONObject(SignedIn.get("/app/cm/coursepraise/validate.do?courseId=404")).get("result"));
	}

	@Test
	public void beforeTheRoomStandsItCountsDownAndAfterTheLastLessonItHasEnded() throws Exception {
		LoginActivity login = SignedIn.newStudent();
		OpDetailNoBuyActivity soon = open(login, "402");
		Wait.until("the countdown", 15000, () -> text(soon, R.id.tv_begindate).endsWith("后可以进入教室"));
		// Course 402's room opens in under a day, so the pattern fixes 0 days and 23 hours and
		// accepts any number of minutes.
		assertTrue(text(soon, R.id.tv_begindate), text(soon, R.id.tv_begindate).matches("0天23时\\d+分后可以进入教室"));
		assertFalse(soon.findViewById(R.id.join_btn).isClickable());
		// Tapping the unclickable button still shows a toast, and the null next intent proves that
		// nothing was started.
		soon.findViewById(R.id.join_btn).performClick();
		assertEquals("讲师还没有进入课堂，请稍后进入", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(soon).getNextStartedActivity());

		OpDetailNoBuyActivity ended = open(login, "405");
		Wait.until("the end", 15000, () -> "已结束".equals(text(ended, R.id.tv_begindate)));
		// Course 405's last lesson is over, so the label reads 已结束 and the button stays
		// unclickable.
		assertFalse(ended.findViewById(R.id.join_btn).isClickable());
	}

	@Test
	public void aPaidCourseShowsItsPriceAndTrialLessonsAndGoesIntoTheCart() throws Exception {
		LoginActivity login = SignedIn.newStudent();
		OpDetailNoBuyActivity detail = open(login, "401");
		Wait.until("the course", 15000, () -> "99.00".equals(text(detail, R.id.tv_price)));
		// A paid course shows the bottom bar (bom_layout) and hides the countdown row.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bom_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.rl_countDown).getVisibility());
		ListView trial = (ListView) detail.findViewById(R.id.lv_st);
		Wait.until("the trial lessons", 10000, () -> trial.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("试听课 试听 音符与节拍", "试听课 试听 认识五线谱"), ListRows.texts(trial));
		// Tapping the second trial row opens the recorded player with isWhat 1; a missing extra
		// would show up as the default 0.
		ListRows.tap(trial, 1);
		Intent player = shadowOf(detail).getNextStartedActivity();
		assertEquals(PlayRecordActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(1, player.getIntExtra("isWhat", 0));

		detail.findViewById(R.id.layout_add).performClick();
		Wait.until("the cart's answer", 10000, () -> ShadowToast.showedToast("已加入购物车"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_red).getVisibility());
		// The server's cart lists course 401 as its first item, the only course this student
		// added.
		assertEquals("401", new JSONObject(SignedIn.get("/app/po/shoppingcard/search.do")).getJSONArray("items")
				.getJSONObject(0).get("courseId"));

		OpDetailNoBuyActivity again = open(login, "401"); // the detail asks whether the course is in the cart
		// The badge on this new screen can come only from the detail's own in-cart check, since
		// the earlier tap was made on another screen.
		Wait.until("the in-cart badge", 10000, () -> again.findViewById(R.id.layout_red).getVisibility() == View.VISIBLE);
		Wait.until("the course", 15000, () -> "99.00".equals(text(again, R.id.tv_price)));
		assertEquals(View.VISIBLE, again.findViewById(R.id.bom_layout).getVisibility());
	}

	private static OpDetailNoBuyActivity open(Activity from, String id) {
		OpDetailNoBuyActivity.launch(from, id);
		return SignedIn.opened(from, OpDetailNoBuyActivity.class);
	}
}
