/*
 * Shows one order in two steps: onCreate fills the views from the MyOrder carried in the intent,
 * then getData asks the backend for the same order by id. On a usable answer, getData runs
 * showOrder again and hands the returned items to OrderDetailAdapter. initView must run first,
 * since both steps write to the views and the adapter it creates. launch packs the order under
 * EXTRA_ORDER, the key onCreate reads back.
 */
package cn.daldevik.latte.activity.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.Cart;
import cn.daldevik.latte.entity.MyOrder;
import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单详情: the order tapped in MyOrderActivity, then as the backend loads it, with its courses.
 */
@NavigationConfig(titleValue = "订单详情")
public class MyOrderDetailActivity extends BaseActivity {
	/**
	 * Intent key shared by launch and onCreate; the order is read back with getSerializableExtra.
	 */
	private static final String EXTRA_ORDER = "order";
	private TextView tv_orderid, tv_status, tv_ordertime, tv_ordercount, tv_ordertotal;
	private OrderDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_detail);
		initView();
		// The passed order is shown at once, so the screen has content while the detail request
		// runs; the backend's copy later overwrites it.
		MyOrder order = (MyOrder) getIntent().getSerializableExtra(EXTRA_ORDER);
		showOrder(order);
		getData(order.getId());
	}

	public void initView() {
		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_ordertime = (TextView) findViewById(R.id.tv_ordertime);
		tv_ordercount = (TextView) findViewById(R.id.tv_ordercount);
		tv_ordertotal = (TextView) findViewById(R.id.tv_ordertotal);
		adapter = new OrderDetailAdapter();
		((ListView) findViewById(R.id.lv_orderdetail)).setAdapter(adapter);
	}

	private void showOrder(MyOrder order) {
		// Each call sets four texts outright, and sets the status only for PP, PD and CC; any
		// other code keeps the previous status text. This lets the method serve both for the
		// passed order and for the reloaded one.
		tv_orderid.setText(order.getId());
		tv_ordertime.setText(order.getCreatedDate());
		tv_ordercount.setText(order.getCoursesCount());
		tv_ordertotal.setText(order.getTotal());
		// The same status texts as the order list.
		if ("PP".equals(order.getTransactionStatus())) {
			tv_status.setText("未支付");
		} else if ("PD".equals(order.getTransactionStatus())) {
			tv_status.setText("已支付");
		} else if ("CC".equals(order.getTransactionStatus())) {
			tv_status.setText("已取消");
		}
	}

	public void getData(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", id });
		// doNOResult is empty, so when the request gets no answer the screen keeps the passed
		// order and an empty course list.
		new DaldevikTask(this, BaseRequest.CART_DETAIL_ORDER, true) {
			@Override
			public void doNOResult() {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				// A blank body, or a JSON object without an id, is ignored for the same reason:
				// the passed order stays on screen.
				if (StringUtil.isNullWithTrim(result.getContent())) {
					return;
				}
				JsonUtil util = new JsonUtil(result.getContent());
				try {
					JSONObject json = util.getJsonObject();
					if (!json.has("id")) {
						return;
					}
					showOrder((MyOrder) util.getObject(json, null, MyOrder.class));
					if (json.has("items")) {
						// Without an items array the list keeps what it had, which is empty until
						// the first successful load; parse errors are only printed.
						adapter.setList((List<Cart>) (List<?>) util.getList("items", Cart.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute(parameters);
	}

	public static void launch(Context context, MyOrder order) {
		Intent intent = new Intent(context, MyOrderDetailActivity.class);
		intent.putExtra(EXTRA_ORDER, order);
		context.startActivity(intent);
	}

	class OrderDetailAdapter extends ListAdapter<Cart> {

		public OrderDetailAdapter() {
			super(MyOrderDetailActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Cart item = mList.get(position);
			// Rows are reused: the layout is inflated only for a new row, and both texts are set
			// on every call so a recycled row never shows an old course.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.myorder_detail_item, null);
			}
			((TextView) convertView.findViewById(R.id.tv_child_title)).setText(item.getCourseName());
			((TextView) convertView.findViewById(R.id.tv_price)).setText("￥" + item.getPrice());
			return convertView;
		}
	}
}
