/*
 * Shows a paged list of recorded video courses in the same way as the live-course screen. It
 * requests page 1 with 10 records on creation, then appends each parsed page to a shared list that
 * the adapter displays. When no items are available, the list gives way to a no-data view. Refresh
 * drops the loaded rows and fetches page 1 again, and load-more steps currentpn toward ptotal.
 * Both run 2 seconds after the gesture via mHandler. A row tap opens the video detail screen using
 * the id taken from the row's tag.
 */
package cn.daldevik.latte.fragment.home.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.mysubject.recorded.ReDetailNoBuyActivity;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@NavigationConfig(titleId = R.string.recorded_cl)
public class RecordActivity extends BaseActivity implements XListView.IXListViewListener{
	private HomeRecordAdapter adapter;
	private XListView kc_recorded;
	private View view_nodata;
	/**
	 * Grows by one page per successful response. It is null until the first non-blank reply, and
	 * it is reset only by onRefresh.
	 */
	private List<OpenCl> list;
	private Handler mHandler;// 处理刷新
	/**
	 * Both values come from the server's pageTotal and currentPageNum fields and are replaced on
	 * every parsed reply.
	 */
	private int ptotal;
	private int currentpn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_record);
		initView();
		mHandler = new Handler();
		kc_recorded.setXListViewListener(this);
	}

	public void initView() {
		kc_recorded = (XListView) findViewById(R.id.kc_recorded);
		view_nodata = findViewById(R.id.view_nodata);
		kc_recorded.setPullLoadEnable(true);
		adapter = new HomeRecordAdapter(this);
		kc_recorded.setAdapter(adapter);
		getData(1, 10);
		// item点击事件
		kc_recorded.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps are ignored when the row carries no course or the course id is blank.
				OpenCl op = (OpenCl) view.getTag(R.id.tag_mysub_recorded_item);
				if (op != null && !StringUtil.isNullWithTrim(op.getId())) {
					ReDetailNoBuyActivity.launch(RecordActivity.this, op.getId());
				}
			}
		});
	}

	public void getData(int pagenum, int perpage) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "currentPageNum", "" + pagenum });
		parameters.add(new String[] { "recordsPerPage", "" + perpage });
		new DaldevikTask(this, "http://app.coursehost.example/app/cm/course/searchvideocourse.do", true) {

			@Override
			public void doNOResult() {
				// With no result, keep showing rows that earlier pages already loaded; otherwise
				// show the no-data view.
				showView(list != null && !list.isEmpty());
			}

			@Override
			public void CorrectResult(Object retObj) {
				HttpResponseWrapper result = (HttpResponseWrapper) retObj;
				if (StringUtil.isNullWithTrim(result.getContent())) {
					showView(false);
				} else {
					if (list == null) {
						list = new ArrayList<OpenCl>();
					}
					showView(true);
					Log.d("sso", "momo:" + result.getContent());
					try {
						JsonUtil jsonUtil = new JsonUtil(result.getContent());
						String pagenum = jsonUtil.getString("currentPageNum");
						String ptotalString = jsonUtil.getString("pageTotal");
						ptotal = Integer.parseInt(ptotalString);
						currentpn = Integer.parseInt(pagenum);
						// A failure while building the item list is only printed, so the rows
						// loaded before it remain.
						try {
							List<Object> oblist = jsonUtil.getList("data",
									OpenCl.class);
							if (oblist.size() > 0) {
								for (int i = 0; i < oblist.size(); i++) {
									OpenCl openCl = (OpenCl) oblist.get(i);
									list.add(openCl);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// An empty list at this point, for example a first page with no data,
						// switches to the no-data view.
						if (list.size() > 0) {
							adapter.setList(list);
						} else {
							showView(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(parameters);
	}

	public static void launch(Context context) {
		Intent i = new Intent(context, RecordActivity.class);
		context.startActivity(i);
	}

	public void showView(boolean isShow) {
		if (isShow) {
			kc_recorded.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		} else {
			kc_recorded.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ends both the pull and load-more animations and sets the refresh label to "just now".
	 */
	private void onLoad() {
		kc_recorded.stopRefresh();
		kc_recorded.stopLoadMore();
		kc_recorded.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Emptying the list first means page 1 replaces the old rows instead of being
				// appended to them.
				if (list != null) list.clear();
				getData(1, 10);
				// The indicators stop as soon as the request is issued, not when its reply
				// arrives.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// For example, with currentpn 2 and ptotal 2 no request is sent and DisFooterView
				// is called. With ptotal 4, page 3 is requested.
				if (currentpn < ptotal) {
					currentpn = currentpn + 1;
					getData(currentpn, 10);
					adapter.notifyDataSetChanged();
					onLoad();
				} else {
					kc_recorded.DisFooterView();
				}
			}
		}, 2000);
	}
}
