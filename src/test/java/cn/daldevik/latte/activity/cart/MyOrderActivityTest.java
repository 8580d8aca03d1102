/*
 * Tests the orders screen with Robolectric against a logged-in account "10001". The test logs in
 * through SignedIn, launches MyOrderActivity from the login screen and waits for its list to fill.
 * It then checks the status and total on the last three rows and taps the paid order. On the
 * detail screen that opens, it checks the status, the order time and the two course rows. After
 * each test, settle runs the calls the screens left queued.
 */
package cn.daldevik.latte.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.support.ListRows;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My orders (MyOrderActivity): newest first with their status, each opening its detail with its courses. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	/** The calls the screens left queued run before the next test logs in. */
	@After
	public void settle() throws Exception {
		SignedIn.settle();
	}

	@Test
	public void theOrdersShowTheirStatusAndOpenTheirCourses() throws Exception {
		LoginActivity login = SignedIn.logIn("10001");
		MyOrderActivity.launch(login);
		MyOrderActivity orders = SignedIn.opened(login, MyOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.lv_order);
		// The list fills after the screen is up, so the test polls for up to 10000 ms. It needs at
		// least three rows because the three checks below reach back from the last row.
		Wait.until("the orders", 10000, () -> list.getAdapter().getCount() >= 3);
		List<String> rows = ListRows.texts(list);
		// The index of the last row, the paid order. With exactly three rows, paid is 2, and the
		// checks read rows 0, 1 and 2.
		int paid = rows.size() - 1;
		assertTrue(rows.get(paid - 2), rows.get(paid - 2).contains("已取消") && rows.get(paid - 2).endsWith("220.00"));
		assertTrue(rows.get(paid - 1), rows.get(paid - 1).contains("未支付") && rows.get(paid - 1).endsWith("49.00"));
		// The paid total 359.00 is the sum of the two courses checked on its detail screen: 300.00
		// + 59.00.
		assertTrue(rows.get(paid), rows.get(paid).contains("已支付") && rows.get(paid).endsWith("359.00"));

		// Tapping the last row opens MyOrderDetailActivity, which SignedIn.opened builds from the
		// orders screen.
		ListRows.tap(list, paid);
		MyOrderDetailActivity detail = SignedIn.opened(orders, MyOrderDetailActivity.class);
		ListView courses = (ListView) detail.findViewById(R.id.lv_orderdetail);
		// Waits for exactly two course rows before reading the detail, since the courses also
		// arrive after the screen opens.
		Wait.until("the order's courses", 10000, () -> courses.getAdapter().getCount() == 2);
		assertEquals("已支付", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
		assertEquals("2024-03-02 10:15", ((TextView) detail.findViewById(R.id.tv_ordertime)).getText().toString());
		assertEquals(Arrays.asList("钢琴一对一进阶 ￥300.00", "钢琴入门录播 ￥59.00"), ListRows.texts(courses));
	}
}
