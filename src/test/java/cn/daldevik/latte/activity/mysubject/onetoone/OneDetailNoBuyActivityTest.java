/*
 * Takes one-to-one course 302 through a fresh student's session on a single detail screen: the
 * loaded header, the comments tab, the like, buying now and adding to the cart, in that order.
 * Each step acts on the UI, waits with Wait.until for the asynchronous answer, and then checks the
 * server through SignedIn.get. Buying now opens PaymentActivity, and its pay attempt ends unpaid.
 * The order is then read back from the server, and the course's buy status is checked after it.
 */
package cn.daldevik.latte.activity.mysubject.onetoone;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.cart.PaymentActivity;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A one-to-one course's detail (OneDetailNoBuyActivity): its lessons to book, description and
 * comments, the like, the cart, and "立即购买", which opens the payment screen for the course: the
 * trade becomes an unpaid order and the course stays unbought.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDetailNoBuyActivityTest {

	/** The calls the screens left queued run before the next test logs in. */
	@After
	public void settle() throws Exception {
		SignedIn.settle();
	}

	@Test
	public void aCourseIsShownLikedBoughtNowUnpaidAndPutInTheCart() throws Exception {
		LoginActivity login = SignedIn.newStudent();
		OneDetailNoBuyActivity.launch(login, "302");
		OneDetailNoBuyActivity detail = SignedIn.opened(login, OneDetailNoBuyActivity.class);
		// The price is polled because the course arrives asynchronously; the header fields
		// asserted after it are read without any further wait.
		Wait.until("the course", 15000, () -> "¥ 260.00".equals(text(detail, R.id.tv_price)));
		assertEquals("可预定16个课时", text(detail, R.id.tv_yudingcount));
		assertEquals("陈明远", text(detail, R.id.tv_name));
		assertEquals("(1)", text(detail, R.id.tv_avgcount));
		assertEquals("从持琴与运弓开始。", text(detail, R.id.tv_title));
		detail.findViewById(R.id.tv_pinglun).performClick();
		Wait.until("the comments", 10000, () -> "共有1条评论".equals(text(detail, R.id.tv_count)));

		// the like is a tap on the top bar
		ImageView like = detail.getTopNavigation().getRightIcon();
		// Here the tap goes to the navigation bar itself, while the like's state is read from its
		// right icon's drawable resource.
		detail.getTopNavigation().performClick();
		Wait.until("the like", 10000, () -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.like_focused);
		// validate.do answers "Y" only if the server holds the like, so this checks more than the
		// local icon change.
		assertEquals("Y", new JSONObject(SignedIn.get("/app/cm/coursepraise/validate.do?courseId=302")).get("result"));

		detail.findViewById(R.id.layou_buynow).performClick();
		PaymentActivity payment = SignedIn.opened(detail, PaymentActivity.class);
		assertEquals("小提琴一对一启蒙", text(payment, R.id.product_subject));
		assertEquals("260.0", text(payment, R.id.product_price));
		payment.findViewById(R.id.btn_pay).performClick();
		Wait.until("the payment's answer", 10000,
				() -> payment.findViewById(R.id.tv_pay_result).getVisibility() == View.VISIBLE);
		assertEquals("未支付：无法连接支付服务", text(payment, R.id.tv_pay_result));
		// The order is read from the server's course-order search; for a student created by this
		// test, the first entry is the one this buy-now created.
		JSONObject order = new JSONObject(SignedIn.get("/app/po/courseorder/search.do")).getJSONArray("data")
				.getJSONObject(0);
		assertEquals("PP", order.get("transactionStatus"));
		assertEquals("260.00", order.get("total"));
		assertEquals("302", order.get("courseIds"));
		// The buy status is read before the cart step, so it reflects only the unpaid order.
		assertEquals("0", new JSONObject(SignedIn.get("/app/cm/course/validatebuystatus.do?courseId=302")).get("result"));

		detail.findViewById(R.id.layout_add).performClick();
		Wait.until("the cart's answer", 10000, () -> ShadowToast.showedToast("已加入购物车"));
		// layout_red is the in-cart badge; it is checked only after the cart's toast has confirmed
		// the server's answer.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_red).getVisibility());
	}
}
