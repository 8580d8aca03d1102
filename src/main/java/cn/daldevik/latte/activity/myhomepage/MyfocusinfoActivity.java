/*
 * Shows the signed-in user's followed accounts as a paged, pull-to-refresh list. initView connects
 * the adapter and requests page 1 with 10 records. Each DaldevikTask reply appends its records to
 * gzList and hands the whole list to the adapter. The currentpn and ptotal values from the reply
 * decide whether load-more asks for another page. Refresh clears gzList before fetching page 1
 * again, showView swaps between the list and the empty placeholder, and tapping a row opens that
 * person's profile from the Attention stored on the row's view.
 */
package cn.daldevik.latte.activity.myhomepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.entity.Attention;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 我的关注
 * 
 */
@NavigationConfig(titleId = R.string.guanzhu_title)
public class MyfocusinfoActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private LinearLayout layout_top;
	private XListView lv_gz;
	private View view_nodata;
	private MyfocusinfoAdapter adapter;
	private List<Attention> gzList;
	/**
	 * Page number and page total as last reported by the server. onLoadMore compares them, so with
	 * currentpn 2 and ptotal 3 it fetches exactly one more page.
	 */
	private int currentpn;// 当前页
	private int ptotal;// 总页数

	/**
	 * Runs the refresh and load-more work on the main thread after a 2000 ms delay.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfans);
		mHandler = new Handler();
		initView();
		lv_gz.setXListViewListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void initView() {
		layout_top = (LinearLayout) findViewById(R.id.layout_top);
		// An alpha of 80 out of 255 makes the header background mostly transparent.
		layout_top.getBackground().setAlpha(80);
		lv_gz = (XListView) findViewById(R.id.lv_fans);
		view_nodata = findViewById(R.id.view_nodata);
		lv_gz.setPullLoadEnable(true);
		adapter = new MyfocusinfoAdapter(this);
		lv_gz.setAdapter(adapter);
		getData(1, 10, "");
		lv_gz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter stores each row's Attention under tag_gz_item, and a row without one
				// is ignored.
				Attention f = (Attention) view
						.getTag(R.id.tag_gz_item);
				if (f != null) {
					OthersCenterActivity.launch(MyfocusinfoActivity.this,
							f.getByFocusId());
				}
			}
		});
	}

	public void getData(int pagenum, int perpage, String keyword) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "queryType", "2" });
		parameters.add(new String[] { "currentPageNum", pagenum + "" });
		parameters.add(new String[] { "recordsPerPage", perpage + "" });
		// The keyword is sent only when it has non-blank text. Every call in this class passes an
		// empty string, so no keyword is sent.
		if (!StringUtil.isNullWithTrim(keyword)) {
			parameters.add(new String[] { "keyword", keyword + "" });
		}
		DaldevikTask task = new DaldevikTask(this,
				"http://app.sample.example/app/sn/focusinfo/search.do", true) {
			@Override
			public void doNOResult() {
				// When there is no result, the list stays visible if earlier pages already filled
				// gzList, and otherwise the empty placeholder shows.
				showView(gzList != null && !gzList.isEmpty());
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (StringUtil.isNullWithTrim(result.getContent())) {
					showView(false);
				} else {
					if (gzList == null) {
						gzList = new ArrayList<Attention>();
					}
					showView(true);
					JsonUtil json;
					try {
						json = new JsonUtil(result.getContent());
						// A JSONException while reading the page fields skips the records of this
						// reply, because the catch covers the whole block.
						String currentPageNum = json
								.getString("currentPageNum");// 当前页
						String pageTotal = json.getString("pageTotal");// 总页数
						ptotal = Integer.parseInt(pageTotal);
						currentpn = Integer.parseInt(currentPageNum);
						// Errors while reading data are caught here, so the page counters set
						// above still take effect.
						try {
							List<Object> objlist = json.getList("data",
									Attention.class);
							if (objlist.size() > 0) {
								for (int i = 0; i < objlist.size(); i++) {
									Attention fs = (Attention) objlist.get(i);
									gzList.add(fs);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// gzList grows across pages, and the adapter always receives the full
						// accumulated list.
						if (gzList.size() > 0) {
							adapter.setList(gzList);
						} else {
							showView(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
		task.execute(parameters);
	}

	public void showView(boolean re) {
		if (re) {
			lv_gz.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		} else {
			lv_gz.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, MyfocusinfoActivity.class);
		context.startActivity(intent);
	}

	private void onLoad() {
		lv_gz.stopRefresh();
		lv_gz.stopLoadMore();
		lv_gz.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (gzList != null) {
					// Cleared first because CorrectResult appends. Fetching page 1 into a filled
					// list would show its rows twice.
					gzList.clear();
				}
				getData(1, 10, "");
				// onLoad stops the header and footer spinners as soon as the request is started,
				// not when the reply arrives.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (currentpn < ptotal) {
					currentpn += 1;
					getData(currentpn, 10, "");
					adapter.notifyDataSetChanged();
					onLoad();
				} else {
					// Once the server's last page has been loaded, the footer is hidden and no
					// further request is made.
					lv_gz.DisFooterView();
				}
			}
		}, 2000);
	}
}
