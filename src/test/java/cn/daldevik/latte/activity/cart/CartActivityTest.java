package cn.daldevik.latte.activity.cart;

import static cn.daldevik.latte.support.ScreenDump.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.support.ListRows;
import cn.daldevik.latte.support.SignedIn;
import cn.daldevik.latte.support.Wait;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cart (CartActivity): rows grouped by provider, ticked one by one or by group, the total of
 * unit price times amount, checkout to the payment screen (the trade becomes an unpaid order that
 * My orders lists, the courses stay unbought), and the edit mode that EditService and FinishService
 * switch, with its quantities and the confirmed delete.
 */
@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The calls the screens left queued run before the next test logs in. */
	@After
	public void settle() throws Exception {
		SignedIn.settle();
	}

	@Test
	public void tickedRowsAreCheckedOutIntoAnUnpaidOrder() throws Exception {
		LoginActivity login = SignedIn.newStudent();
		put("303", "1");
		put("502", "1");
		put("403", "2");
		CartActivity cart = open(login);
		ExpandableListAdapter rows = ((ExpandableListView) cart.findViewById(R.id.ex_list)).getExpandableListAdapter();
		assertEquals("拿铁音乐学院", rows.getGroup(0));
		assertEquals("和弦琴行", rows.getGroup(1));
		assertEquals("钢琴即兴伴奏直播 129.00 X2", row(cart, 1, 1));

		tapRow(cart, 1, 1);
		assertEquals("258.0", text(cart, R.id.tv_jiesuan));
		assertEquals("结算(1)", text(cart, R.id.btn_jiesuan));
		tapGroupBox(cart, 1);
		assertEquals("307.0", text(cart, R.id.tv_jiesuan));
		assertEquals("结算(2)", text(cart, R.id.btn_jiesuan));

		cart.findViewById(R.id.btn_jiesuan).performClick();
		PaymentActivity payment = SignedIn.opened(cart, PaymentActivity.class);
		assertEquals("307.0", text(payment, R.id.product_price));
		payment.findViewById(R.id.btn_pay).performClick();
		Wait.until("the payment's answer", 10000,
				() -> payment.findViewById(R.id.tv_pay_result).getVisibility() == View.VISIBLE);
		assertEquals("未支付：无法连接支付服务", text(payment, R.id.tv_pay_result));
		// the order took the two rows out of the cart; the courses are not bought
		JSONArray left = new JSONObject(SignedIn.get("/app/po/shoppingcard/search.do")).getJSONArray("items");
		assertEquals(1, left.length());
		assertEquals("303", left.getJSONObject(0).get("courseId"));
		assertEquals("0", new JSONObject(SignedIn.get("/app/cm/course/validatebuystatus.do?courseId=403")).get("result"));

		MyOrderActivity.launch(payment);
		MyOrderActivity orders = SignedIn.opened(payment, MyOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.lv_order);
		Wait.until("the order", 10000, () -> list.getAdapter().getCount() == 1);
		String order = ListRows.texts(list).get(0);
		assertTrue(order, order.contains("未支付") && order.contains("课程数： 2") && order.endsWith("307.00"));
		ListRows.tap(list, 0);
		MyOrderDetailActivity detail = SignedIn.opened(orders, MyOrderDetailActivity.class);
		ListView courses = (ListView) detail.findViewById(R.id.lv_orderdetail);
		Wait.until("the order's courses", 10000, () -> courses.getAdapter().getCount() == 2);
		assertEquals("未支付", text(detail, R.id.tv_status));
		assertEquals(Arrays.asList("吉他弹唱录播 ￥49.00", "钢琴即兴伴奏直播 ￥129.00"), ListRows.texts(courses));
	}

	@Test
	public void inEditModeAnAmountChangesAndATickedGroupIsDeletedAfterTheConfirm() throws Exception {
		LoginActivity login = SignedIn.newStudent();
		CartActivity empty = open(login);
		Wait.until("the empty cart", 10000, () -> empty.findViewById(R.id.view_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.getTopNavigation().getRightTxt().getVisibility());
		put("502", "1");
		put("403", "1");
		put("303", "1");
		CartActivity cart = open(login);
		// 编辑 starts EditService, whose broadcast switches the screen
		TextView edit = cart.getTopNavigation().getRightTxt();
		assertEquals("编辑", edit.getText().toString());
		cart.getTopNavigation().getRightLayout().performClick();
		runStartedService(EditService.class);
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.btn_delete).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.btn_jiesuan).getVisibility());

		View guitar = rowView(cart, 0, 0);
		guitar.findViewById(R.id.layout_jia).performClick();
		assertEquals("2", ((TextView) guitar.findViewById(R.id.tv_count_two)).getText().toString());
		assertEquals("98.0", ((TextView) guitar.findViewById(R.id.tv_price_two)).getText().toString());
		// a row of the other group ticked and unticked, then this group's box
		tapRow(cart, 1, 0);
		tapRow(cart, 1, 0);
		assertEquals("删除(0)", text(cart, R.id.btn_delete));
		tapGroupBox(cart, 0);
		assertEquals("227.0", text(cart, R.id.tv_jiesuan));
		assertEquals("删除(2)", text(cart, R.id.btn_delete));

		// the confirm: cancelled, nothing goes; confirmed, the group's rows go and the other group stays
		cart.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_two).performClick();
		assertEquals(3, new JSONObject(SignedIn.get("/app/po/shoppingcard/search.do")).getJSONArray("items").length());
		cart.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_one).performClick();
		Wait.until("the delete", 10000, () -> ShadowToast.showedToast("删除成功"));
		ExpandableListAdapter rows = ((ExpandableListView) cart.findViewById(R.id.ex_list)).getExpandableListAdapter();
		assertEquals(1, rows.getGroupCount());
		assertEquals("拿铁音乐学院", rows.getGroup(0));
		assertEquals(1, rows.getChildrenCount(0));
		JSONArray left = new JSONObject(SignedIn.get("/app/po/shoppingcard/search.do")).getJSONArray("items");
		assertEquals(1, left.length());
		assertEquals("303", left.getJSONObject(0).get("courseId"));
		assertEquals("删除(0)", text(cart, R.id.btn_delete)); // the bar counts what is left ticked
		assertEquals("0.0", text(cart, R.id.tv_jiesuan));

		cart.getTopNavigation().getRightLayout().performClick();
		runStartedService(FinishService.class);
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.btn_jiesuan).getVisibility());
		assertEquals("结算(0)", text(cart, R.id.btn_jiesuan));
	}

	/** Puts a course into the signed-in student's cart, as a detail screen's 加入购物车 does. */
	private static void put(String courseId, String amount) throws Exception {
		SignedIn.post("/app/po/shoppingcard/add.do", "courseId=" + courseId + "&amount=" + amount);
	}

	private static CartActivity open(Activity from) throws Exception {
		CartActivity.launch(from);
		CartActivity cart = SignedIn.opened(from, CartActivity.class);
		Wait.until("the cart", 10000, () -> cart.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE
				&& ((ExpandableListView) cart.findViewById(R.id.ex_list)).getExpandableListAdapter() != null
				|| cart.findViewById(R.id.view_nodata).getVisibility() == View.VISIBLE);
		return cart;
	}

	/** The service the screen started (after those the login started), run as the system runs it. */
	private void runStartedService(Class<? extends android.app.Service> service) throws Exception {
		Intent started = shadowOf(app).getNextStartedService();
		while (started != null && !service.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(service, started).create().startCommand(0, 1);
		Wait.idleFor(100);
	}

	private static View rowView(CartActivity cart, int group, int child) {
		ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.ex_list);
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	private static String row(CartActivity cart, int group, int child) {
		return ListRows.text(rowView(cart, group, child));
	}

	/** A tap on a row of an opened group. */
	private static void tapRow(CartActivity cart, int group, int child) {
		ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.ex_list);
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(rowView(cart, group, child), flat, child);
	}

	/** A tap on a group's tick box. */
	private static void tapGroupBox(CartActivity cart, int group) {
		ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.ex_list);
		View groupRow = list.getExpandableListAdapter().getGroupView(group, true, null, list);
		((CheckBox) groupRow.findViewById(R.id.cb_grchoise)).performClick();
	}
}
