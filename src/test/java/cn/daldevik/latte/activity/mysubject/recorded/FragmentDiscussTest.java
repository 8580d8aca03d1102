package cn.daldevik.latte.activity.mysubject.recorded;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.support.ListRows;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The comments tab of a recorded course (FragmentDiscuss): the list, a comment posted with a
 * grade, an empty one refused, and the once-only rule (validate.do) on the next visit.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentDiscussTest {

	/** The calls the screens left queued run before the next test logs in. */
	@After
	public void settle() throws Exception {
		SignedIn.settle();
	}

	@Test
	public void aStudentCommentsOnceWithAGrade() throws Exception {
		LoginActivity login = SignedIn.newStudent();
		String me = new JSONObject(SignedIn.get("/app/ci/userinfo/load.do")).getString("userName");
		Activity detail = comments(login);
		Wait.until("the tab", 10000, () -> detail.findViewById(R.id.btn_pj) != null);
		// nothing typed: refused before anything is sent (once validate.do has allowed a comment)
		Wait.until("the empty comment refused", 10000, () -> {
			detail.findViewById(R.id.btn_pj).performClick();
			return ShadowToast.showedToast("评论不能为空");
		});

		detail.findViewById(R.id.iv_four).performClick();
		((EditText) detail.findViewById(R.id.et_pl)).setText("讲得很清楚");
		detail.findViewById(R.id.btn_pj).performClick();
		Wait.until("the new comment", 10000, () -> "共有1条评论".equals(text(detail, R.id.tv_count)));
		assertTrue(ShadowToast.showedToast("评论成功"));
		assertEquals(View.GONE, detail.findViewById(R.id.layout_grade).getVisibility());
		String newest = ListRows.texts((ListView) detail.findViewById(R.id.lv_pl)).get(0);
		assertTrue(newest, newest.startsWith(me) && newest.endsWith("讲得很清楚"));
		JSONObject course = new JSONObject(SignedIn.get("/app/cm/mycourse/loadvideocourse.do?id=503"));
		assertEquals("1", course.get("gradeTimes"));
		assertEquals("8.0", course.get("avgGrade"));

		// the next visit shows the grade given and sends no second comment
		Activity again = comments(login);
		Wait.until("the grade given", 10000, () -> star(again, R.id.iv_four) == R.drawable.dqz_foursed);
		assertEquals(R.drawable.dqz_normal, star(again, R.id.iv_five));
		((EditText) again.findViewById(R.id.et_pl)).setText("再说一次");
		again.findViewById(R.id.btn_pj).performClick();
		Wait.idleFor(1000);
		assertEquals("1", new JSONObject(SignedIn.get("/app/sn/coursecomment/search.do?courseId=503")).get("total"));
	}

	/** The detail of course 503 (no comments yet) opened on its comments tab. */
	private static Activity comments(Activity from) throws Exception {
		ReDetailNoBuyActivity.launch(from, "503");
		ReDetailNoBuyActivity detail = SignedIn.opened(from, ReDetailNoBuyActivity.class);
		Wait.until("the course", 10000, () -> "69.00".equals(text(detail, R.id.tv_price)));
		detail.findViewById(R.id.tv_pinglun).performClick();
		return detail;
	}

	/** The picture a star shows, 0 before the tab is up. */
	private static int star(Activity screen, int id) {
		ImageView star = (ImageView) screen.findViewById(id);
		return star == null ? 0 : shadowOf(star.getDrawable()).getCreatedFromResId();
	}
}
