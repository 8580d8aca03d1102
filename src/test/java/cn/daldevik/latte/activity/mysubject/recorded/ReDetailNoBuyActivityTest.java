/*
 * Opens recorded courses 501 (paid) and 512 (free) as a fresh student. The paid-course test seeds
 * the player's progress in FTApplication.sp4 before launching, and the lesson list reflects that
 * store when it shows; the free-course test checks that starting to learn writes to the same
 * store. Cart behaviour is checked on the screen and again on the server through SignedIn.get.
 */
package cn.daldevik.latte.activity.mysubject.recorded;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.cart.CartActivity;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.entity.OpenCl;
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

/** A recorded course's detail (ReDetailNoBuyActivity): what it shows, the cart, starting a free course. */
@RunWith(RobolectricTestRunner.class)
public class ReDetailNoBuyActivityTest {

	/** The calls the screens left queued run before the next test logs in. */
	@After
	public void settle() throws Exception {
		SignedIn.settle();
	}

	@Test
	public void aPaidCourseShowsItsDetailAndGoesIntoTheCartOnce() throws Exception {
		LoginActivity login = SignedIn.newStudent();
		// the player's progress for course 501: lesson 0 learned, lesson 1 begun
		FTApplication.sp4.edit().putString("501-2", ",0").putString("501-1", ",1").commit();
		// The progress is written before the launch so that the lesson list finds it when it is
		// built.
		ReDetailNoBuyActivity.launch(login, "501");
		ReDetailNoBuyActivity detail = SignedIn.opened(login, ReDetailNoBuyActivity.class);
		TextView periods = (TextView) detail.findViewById(R.id.tv_periods);
		// The period count is the wait condition because the test expects it only after both the
		// course and its lessons have arrived.
		Wait.until("the course and its lessons", 15000, () -> periods.getText().toString().equals("共有3个课时"));

		assertEquals("59.00", text(detail, R.id.tv_price));
		assertEquals("张晓琴", text(detail, R.id.tv_name));
		// The start button is hidden for a paid course; course 512 below is the free case, where
		// the button is used.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_startlearn).getVisibility());
		// grades 9 and 8 average 8.5: five stars, from two grades
		for (int star : new int[] { R.id.iv_pfone, R.id.iv_pftwo, R.id.iv_pfthree, R.id.iv_pffour, R.id.iv_pffive }) {
			assertEquals(R.drawable.xqz_foursed,
					shadowOf(((ImageView) detail.findViewById(star)).getDrawable()).getCreatedFromResId());
		}
		assertEquals("(2)", text(detail, R.id.tv_avgcount));
		// The labels follow the seeded entries: index 0 is in the learned key, index 1 in the
		// begun key, and index 2 in neither.
		assertEquals(Arrays.asList("已学习 第一课 认识键盘", "正在学 第二课 手型与坐姿", "未学习 第三课 C大调音阶"),
				ListRows.texts((ListView) detail.findViewById(R.id.lv_st)));

		detail.findViewById(R.id.tv_jj).performClick();
		// The description tab has no answer to await, so a short idle lets the tab switch finish.
		Wait.idleFor(100);
		assertEquals("零基础也能学会的钢琴课。", text(detail, R.id.tv_title));
		detail.findViewById(R.id.tv_pinglun).performClick();
		Wait.until("the comments", 10000, () -> "共有2条评论".equals(text(detail, R.id.tv_count)));

		detail.findViewById(R.id.layout_add).performClick();
		Wait.until("the cart's answer", 10000, () -> ShadowToast.showedToast("已加入购物车"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_red).getVisibility());
		// Once the course is in the cart, the buy-status check answers "1".
		assertEquals("1", new JSONObject(SignedIn.get("/app/cm/course/validatebuystatus.do?courseId=501")).get("result"));
		// a second tap finds it in the cart already and adds nothing
		ShadowToast.reset();
		detail.findViewById(R.id.layout_add).performClick();
		// With nothing to wait for, the test idles for 1.5 seconds and then checks that no toast
		// appeared.
		Wait.idleFor(1500);
		assertFalse(ShadowToast.showedToast("已加入购物车"));
		// The server still lists a single item, so the second tap added no duplicate.
		assertEquals(1, new JSONObject(SignedIn.get("/app/po/shoppingcard/search.do")).getJSONArray("items").length());

		detail.findViewById(R.id.layout_search_cart).performClick();
		// peekNextStartedActivity leaves the intent queued, so SignedIn.opened can take it on the
		// next line.
		Wait.until("the cart", 10000, () -> shadowOf(detail).peekNextStartedActivity() != null);
		SignedIn.opened(detail, CartActivity.class);
	}

	@Test
	public void aFreeCourseStartsAtItsFirstLesson() throws Exception {
		LoginActivity login = SignedIn.newStudent();
		ReDetailNoBuyActivity.launch(login, "512");
		ReDetailNoBuyActivity detail = SignedIn.opened(login, ReDetailNoBuyActivity.class);
		Wait.until("the course", 15000, () -> "免费".equals(text(detail, R.id.tv_price)));
		// A free course hides the bottom purchase bar.
		assertEquals(View.GONE, detail.findViewById(R.id.bom_layout).getVisibility());

		detail.findViewById(R.id.btn_startlearn).performClick();
		Intent player = shadowOf(detail).getNextStartedActivity();
		assertEquals(PlayRecordActivity.class.getName(), player.getComponent().getClassName());
		// The player receives the course as a serializable OpenCl under from_opencl, and its id is
		// 512.
		assertEquals("512", ((OpenCl) player.getSerializableExtra("from_opencl")).getId());
		// lesson 0 is now being learned
		assertEquals(",0", FTApplication.sp4.getString("512-1", ""));
	}
}
