/*
 * Lists the user's orders: onCreate binds the list to an empty MyOrderAdapter, requests the first
 * page of orders in the background and attaches a click handler that opens the detail screen.
 * Parsed orders go into a shared list handed to the adapter; no result, empty content or zero
 * parsed orders switch to the no-data view.
 */
package cn.daldevik.latte.activity.cart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.entity.MyOrder;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@NavigationConfig(titleId = R.string.listMenu_order)
public class MyOrderActivity extends BaseActivity {
	private View view_nodata;
	private MyOrderAdapter adapter;
	private ListView lv_order;
	private List<MyOrder> list;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_main);
		initView();
		getData();
		
		getListener();
	}

	public void initView() {
		view_nodata = findViewById(R.id.view_nodata);
		lv_order = (ListView) findViewById(R.id.lv_order);
		adapter = new MyOrderAdapter(this);
		lv_order.setAdapter(adapter);
	}

	public void getListener() {
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The order comes from the view tag MyOrderAdapter sets under R.id.tag_order_item;
				// a row with no such tag is ignored.
				MyOrder order = (MyOrder) view.getTag(R.id.tag_order_item);
				if(order != null){
					MyOrderDetailActivity.launch(MyOrderActivity.this,order);
				}
			}
		});
	}

	public void getData() {
		String url = "http://app.service.example/app/po/courseorder/search.do";
		List<String[]> parameters = new ArrayList<String[]>(1);
		// 当前页
		parameters.add(new String[] { "currentPageNum", "1"});
		// 每页记录数
		parameters.add(new String[] { "recordsPerPage",  "10"});
		DaldevikTask task = new DaldevikTask(this, url, true) {
			
			@Override
			public void doNOResult() {
				showView(false);
			}
			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;

				if (StringUtil.isNullWithTrim(result.getContent())) {
					showView(false);
				} else{
					// The list is created once and then only appended to, so orders from an
					// earlier response stay in it.
					if (list == null) {
						list = new ArrayList<MyOrder>();
					}
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						// Each element of data must have all five string fields; an exception
						// stops the loop, keeps the orders already added and is only logged.
						JSONArray jsonArray = util.getJsonObject().getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							MyOrder mOrder = new MyOrder();
							mOrder.setId(jsonArray.getJSONObject(i).getString("id"));
							mOrder.setTransactionStatus(jsonArray.getJSONObject(i).getString("transactionStatus"));
							mOrder.setCreatedDate(jsonArray.getJSONObject(i).getString("createdDate"));
							mOrder.setCoursesCount(jsonArray.getJSONObject(i).getString("coursesCount"));
							mOrder.setTotal(jsonArray.getJSONObject(i).getString("total"));
							list.add(mOrder);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Zero parsed orders, e.g. an empty data array, shows the no-data view instead
					// of the list.
					if(list.size()>0){
						adapter.setList(list);
					}else{
						showView(false);
					}
					
				}
			}
		};
		task.execute(parameters);
	}

	public void showView(boolean re) {
		if (re) {
			lv_order.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		} else {
			lv_order.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}
	public static void launch(Context context) {
		Intent intent = new Intent(context, MyOrderActivity.class);
		context.startActivity(intent);
	}

}
