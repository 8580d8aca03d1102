/*
 * Logs in a fresh student, opens one-to-one course 303, posts a comment without choosing any star,
 * and checks both the screen and the server. Control passes from the login screen to the detail
 * screen through SignedIn, and each asynchronous step is awaited with Wait.until. The last check
 * reads the course back from the server to confirm that its grade count stayed at zero.
 */
package cn.daldevik.latte.activity.mysubject.onetoone;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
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

/** The comments tab of a one-to-one course (FragmentPinglun): a comment without a grade. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPinglunTest {

	/** The calls the screens left queued run before the next test logs in. */
	@After
	public void settle() throws Exception {
		SignedIn.settle();
	}

	@Test
	public void aCommentWithoutAGradeLeavesTheCoursesGradeAlone() throws Exception {
		LoginActivity login = SignedIn.newStudent();
		OneDetailNoBuyActivity.launch(login, "303");
		OneDetailNoBuyActivity detail = SignedIn.opened(login, OneDetailNoBuyActivity.class);
		// a tap before the course is there shows an empty tab
		detail.findViewById(R.id.tv_pinglun).performClick();
		// The price text is the sign that the course has loaded, so the tab is tapped a second
		// time only after it appears.
		Wait.until("the course", 10000, () -> "¥ 220.00".equals(text(detail, R.id.tv_price)));
		detail.findViewById(R.id.tv_pinglun).performClick();
		Wait.until("the comment box", 10000, () -> detail.findViewById(R.id.et_pl) != null);
		((EditText) detail.findViewById(R.id.et_pl)).setText("气息练习很有用");
		// The post button is tapped again on each poll until the toast appears, since the screen
		// accepts a comment only once validate.do has answered; a single tap could land before
		// that.
		Wait.until("the comment posted once validate.do allows it", 10000, () -> {
			detail.findViewById(R.id.btn_pj).performClick();
			return ShadowToast.showedToast("评论成功。");
		});
		Wait.until("the comment listed", 10000, () -> "共有1条评论".equals(text(detail, R.id.tv_count)));
		String row = ListRows.texts((ListView) detail.findViewById(R.id.lv_pl)).get(0);
		assertTrue(row, row.endsWith("气息练习很有用"));
		JSONObject course = new JSONObject(SignedIn.get("/app/cm/mycourse/loado2ocourse.do?id=303"));
		// The JSON holds gradeTimes as a string, so it is compared with "0" and not with the
		// number 0; it stays "0" because no star was chosen.
		assertEquals("0", course.get("gradeTimes"));
	}
}
