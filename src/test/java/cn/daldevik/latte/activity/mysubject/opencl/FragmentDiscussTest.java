/*
 * Posts a five-star comment on live course 403 as a fresh student and checks the course's average
 * grade on the server. It follows the same order as the one-to-one comment test: open the detail,
 * wait for the price, open the comments tab, choose the grade and text, then tap post until the
 * success toast appears.
 */
package cn.daldevik.latte.activity.mysubject.opencl;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The comments tab of a live course (FragmentDiscuss): a comment with a full grade. */
@RunWith(RobolectricTestRunner.class)
public class FragmentDiscussTest {

	/** The calls the screens left queued run before the next test logs in. */
	@After
	public void settle() throws Exception {
		SignedIn.settle();
	}

	@Test
	public void aCommentWithFiveStarsGradesTheCourse() throws Exception {
		LoginActivity login = SignedIn.newStudent();
		OpDetailNoBuyActivity.launch(login, "403");
		OpDetailNoBuyActivity detail = SignedIn.opened(login, OpDetailNoBuyActivity.class);
		Wait.until("the course", 15000, () -> "129.00".equals(text(detail, R.id.tv_price)));
		detail.findViewById(R.id.tv_pinglun).performClick();
		Wait.until("the comment box", 10000, () -> detail.findViewById(R.id.et_pl) != null);
		// The star is tapped before posting, so the grade is sent along with the comment text.
		detail.findViewById(R.id.iv_five).performClick();
		((EditText) detail.findViewById(R.id.et_pl)).setText("伴奏思路清晰");
		Wait.until("the comment posted once validate.do allows it", 10000, () -> {
			detail.findViewById(R.id.btn_pj).performClick();
			// This screen's success toast has no trailing full stop, unlike the one-to-one tab's
			// toast, so the text is matched exactly as this screen shows it.
			return ShadowToast.showedToast("评论成功");
		});
		Wait.until("the comment listed", 10000, () -> "共有1条评论".equals(text(detail, R.id.tv_count)));
		JSONObject course = new JSONObject(SignedIn.get("/app/cm/mycourse/loadlivecourse.do?id=403"));
		// One five-star grade gives an average of "10.0", which is two points a star; the value is
		// a string in the JSON.
		assertEquals("10.0", course.get("avgGrade"));
	}
}
