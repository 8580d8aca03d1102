/*
 * Takes a list of Cart rows from the intent and shows them with their names joined and their
 * total. Pressing the button runs a two-step payment: getTradeId posts every id and amount to the
 * backend, a "Y" result passes the returned trade id to pay, and pay hands trade id, subject and
 * total to PayAgent. Every outcome (network failure, refusal, parse error or the payment callback)
 * ends in showResult. showResult prints the text and re-enables the button that onClick disabled.
 * subject and total are worked out once in initView and reused by pay.
 */
package cn.daldevik.latte.activity.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.adapter.ListAdapter;
import cn.daldevik.latte.entity.Cart;
import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import stub.pay.PayAgent;

/**
 * 支付: the courses handed over from the cart or from "立即购买", with their total. "支付" asks the
 * backend for a trade id, hands the trade to the payment service and shows what it answers.
 */
@NavigationConfig(titleId = R.string.cart_zhifu_qdorder)
public class PaymentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent key shared by launch and onCreate.
	 */
	private static final String EXTRA_CARTS = "carts";
	private List<Cart> list;
	private float total;
	private String subject;
	private TextView product_subject, product_price, tv_pay_result;
	private Button btn_pay;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_external);
		list = (List<Cart>) getIntent().getSerializableExtra(EXTRA_CARTS);
		initView();
	}

	public void initView() {
		product_subject = (TextView) findViewById(R.id.product_subject);
		product_price = (TextView) findViewById(R.id.product_price);
		tv_pay_result = (TextView) findViewById(R.id.tv_pay_result);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		PayAdapter adapter = new PayAdapter();
		((ListView) findViewById(R.id.lv_pay)).setAdapter(adapter);
		adapter.setList(list);
		// The total is worked out as on the cart screens: price times amount, row by row.
		total = 0;
		StringBuilder sb = new StringBuilder();
		for (Cart item : list) {
			// Price and amount must parse as numbers; for rows 99.5 × 1 and 20 × 2 the total is
			// 139.5, and the subject is the two names joined by a full-width comma.
			total += Float.parseFloat(item.getPrice()) * Float.parseFloat(item.getAmount());
			if (sb.length() > 0) {
				sb.append("，");
			}
			sb.append(item.getCourseName());
		}
		subject = sb.toString();
		product_subject.setText(subject);
		product_price.setText("" + total);
		// An empty list leaves nothing to pay, so the button starts disabled.
		btn_pay.setEnabled(list.size() > 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pay) {
			// Stays disabled until showResult runs, so a second tap can't send another request
			// while one is pending.
			btn_pay.setEnabled(false);
			getTradeId();
		}
	}

	public void getTradeId() {
		// Each item as its id (a cart row, or the course itself for "立即购买") and its amount.
		List<String[]> parameters = new ArrayList<String[]>(list.size() * 2);
		for (Cart item : list) {
			parameters.add(new String[] { "ids", item.getId() });
			parameters.add(new String[] { "amounts", item.getAmount() });
		}
		new DaldevikTask(this, BaseRequest.BUY_GET_TRADEID, true) {
			@Override
			public void doNOResult() {
				showResult("网络异常，未支付");
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				JsonUtil util = new JsonUtil(result.getContent());
				try {
					if ("Y".equals(util.getString("result"))) {
						pay(util.getString("tradeId"));
					} else {
						// optString yields an empty string when the backend sends no msg, so the
						// text then ends after the colon.
						showResult("未支付：" + util.getJsonObject().optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showResult("未支付");
				}
			}
		}.execute(parameters);
	}

	private void pay(String tradeId) {
		// The total goes as its float text, for example "139.5", the same value shown on screen.
		new PayAgent(this).pay(tradeId, subject, "" + total, new PayAgent.PayCallback() {
			@Override
			public void onPayResult(String tradeId, boolean paid, String memo) {
				showResult(paid ? "支付成功" : "未支付：" + memo);
			}
		});
	}

	private void showResult(String text) {
		tv_pay_result.setText(text);
		tv_pay_result.setVisibility(View.VISIBLE);
		btn_pay.setEnabled(true);
	}

	public static void launch(Context context, List<Cart> list) {
		Intent intent = new Intent(context, PaymentActivity.class);
		// Copied into an ArrayList so the extra is Serializable whatever List the caller passes.
		intent.putExtra(EXTRA_CARTS, (Serializable) new ArrayList<Cart>(list));
		context.startActivity(intent);
	}

	class PayAdapter extends ListAdapter<Cart> {

		public PayAdapter() {
			super(PaymentActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Cart item = mList.get(position);
			// The layout is inflated only for a new row; all three texts are set every time so
			// reused rows show the current course.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.cart_zf_child_item, null);
			}
			((TextView) convertView.findViewById(R.id.tv_child_title)).setText(item.getCourseName());
			((TextView) convertView.findViewById(R.id.tv_price)).setText("￥" + item.getPrice());
			((TextView) convertView.findViewById(R.id.tv_count)).setText("x" + item.getAmount());
			return convertView;
		}
	}
}
