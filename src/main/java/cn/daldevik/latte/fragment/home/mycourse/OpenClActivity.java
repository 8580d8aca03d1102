/*
 * Shows a paged list of live courses fetched from the server, and switches to a no-data view when
 * nothing usable comes back. initView requests page 1 with 10 records. The task callback parses
 * each response, appends its items to the shared list and hands that list to the adapter.
 * Pull-to-refresh clears the list and fetches page 1 again. Load-more asks for the page after
 * currentpn until it reaches ptotal. Both actions wait 2 seconds through mHandler. Tapping a row
 * opens the course detail screen for the id stored on that row's tag.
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
import cn.daldevik.latte.activity.mysubject.opencl.OpDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.opencl.OpenclaAdapter;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@NavigationConfig(titleId = R.string.public_cl)
public class OpenClActivity extends BaseActivity implements XListView.IXListViewListener{
	private OpenclaAdapter adapter;
	/**
	 * Holds items from every page loaded so far. It stays null until the first non-blank response,
	 * and only onRefresh empties it.
	 */
	private List<OpenCl> list;
	private XListView kc_opencl;
	private View view_nodata;
	private Handler mHandler;// 处理刷新
	/**
	 * ptotal and currentpn are both overwritten from each parsed response. onLoadMore compares
	 * them to decide whether another page exists.
	 */
	private int ptotal;
	private int currentpn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_opencl);
		initView();
		mHandler = new Handler();
		kc_opencl.setXListViewListener(this);
	}

	public void initView() {
		kc_opencl = (XListView) findViewById(R.id.kc_opencl);

		view_nodata = findViewById(R.id.view_nodata);
		
		kc_opencl.setPullLoadEnable(true);
		adapter = new OpenclaAdapter(this);
		kc_opencl.setAdapter(adapter);
		getData(1, 10);
		//item点击事件
		kc_opencl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A row with no tag or a blank id is ignored.
				OpenCl op = (OpenCl) view.getTag(R.id.tag_mysub_opencl_item);
				if (op != null && !StringUtil.isNullWithTrim(op.getId())) {
					OpDetailNoBuyActivity.launch(OpenClActivity.this, op.getId());
				}
			}
		});
	}

	public void getData(int pagenum,int perpage) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "currentPageNum", ""+pagenum});
		parameters.add(new String[] { "recordsPerPage", ""+perpage});
		new DaldevikTask(this,"http://app.coursehost.example/app/cm/course/searchlivecourse.do",true){

			@Override
			public void doNOResult() {
				// When the request yields no result, the list stays visible only if earlier pages
				// already filled it.
				showView(list != null && !list.isEmpty());
			}

			@Override
			public void CorrectResult(Object retObj) {
				HttpResponseWrapper result = (HttpResponseWrapper) retObj;
				if (StringUtil.isNullWithTrim(result.getContent())) {
					showView(false);
				}
				else {
					if (list == null){
						list = new ArrayList<OpenCl>();
					}
					showView(true);
					Log.d("sso", "momo:"+result.getContent());
					try {
						JsonUtil jsonUtil = new JsonUtil(result.getContent());
						String pagenum =  jsonUtil.getString("currentPageNum");
						String ptotalString = jsonUtil.getString("pageTotal");
						ptotal = Integer.parseInt(ptotalString);
						currentpn = Integer.parseInt(pagenum);
						
						// Errors while reading the data array are swallowed here, so the items
						// already in list are still shown below.
						try {
							List<Object> oblist = jsonUtil.getList("data", OpenCl.class);
							if (oblist.size() > 0) {
								for (int i = 0; i < oblist.size(); i++) {
									OpenCl openCl = (OpenCl) oblist.get(i);
									list.add(openCl);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// If the list is still empty after parsing, for example page 1 with an
						// empty data array, the no-data view is shown.
						if (list.size() > 0) {
							adapter.setList(list);
						}
						else {
							showView(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
			}
			
		}.execute(parameters);
	}

	public void showView(boolean isShow) {
		if (isShow) {
			kc_opencl.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		}
		else {
			kc_opencl.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}

	 public static void launch(Context context) {
	        Intent i = new Intent(context, OpenClActivity.class);
	        context.startActivity(i);
	  }

		/**
		 * Stops both the refresh and load-more indicators and sets the refresh label to "just
		 * now".
		 */
		private void onLoad() {
			kc_opencl.stopRefresh();
			kc_opencl.stopLoadMore();
			kc_opencl.setRefreshTime("刚刚");
		}

		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Clearing first stops page 1 from being appended after the old rows.
					if (list != null) list.clear();
					getData(1,10);
					// This runs right after the request is issued, not when its response arrives.
					onLoad();
				}
			}, 2000);
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// For example, currentpn 1 and ptotal 3 request page 2. At currentpn 3,
					// DisFooterView is called instead.
					if (currentpn < ptotal) {
						currentpn = currentpn+1;
						getData(currentpn,10);
						adapter.notifyDataSetChanged();
						onLoad();
					}else {
						kc_opencl.DisFooterView();
					}
				}
			}, 2000);
		}
}
