/*
 * Shows the user's open courses as a paged XListView with a no-data fallback. It follows the same
 * paging scheme as the one-to-one list but sends its requests directly through xUtils HttpUtils,
 * with the cookies held in MyCookieStore. getData posts the page number and page size; a
 * successful response appends that page to the shared list, passes it to the adapter and records
 * the current page and page total. Pull-to-refresh reloads page 1 into a cleared list, and
 * load-more fetches the next page until the total is reached, each after a 2000 ms delay. Tapping
 * a row opens OpDetailNoBuyActivity with the course id.
 */
package cn.daldevik.latte.activity.mysubject;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.mysubject.opencl.OpDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.opencl.OpenclaAdapter;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.XListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 公开课
 *
 */
public class FragmentPublicSub extends Fragment implements XListView.IXListViewListener {
	
	private XListView lv_opencl;
	private View view_nodata;	
	private List<OpenCl> list;
	private OpenclaAdapter adapter;
	
	/**
	 * These hold the page state from the last parsed response; onLoadMore requests page
	 * currentpn+1 only while currentpn is below ptotal.
	 */
	private int ptotal;
	private int currentpn;
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mysub_public, container, false);
		initView(view);
		mHandler = new Handler();
		lv_opencl.setXListViewListener(this);
		return view;
	}
	
	public void initView(View v) {
		lv_opencl = (XListView) v.findViewById(R.id.lv_opencl);
		view_nodata = v.findViewById(R.id.view_nodata);
		
		lv_opencl.setPullLoadEnable(true);
		adapter = new OpenclaAdapter(getActivity());
		lv_opencl.setAdapter(adapter);
		getData(1, 10);
		
		lv_opencl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Reads the course stored on the tapped row under tag_mysub_opencl_item; a missing
				// tag, or an id judged empty by StringUtil.isNullWithTrim, opens nothing.
				OpenCl op =(OpenCl)view.getTag(R.id.tag_mysub_opencl_item);
				if (op != null && !StringUtil.isNullWithTrim(op.getId())) {
					OpDetailNoBuyActivity.launch(getActivity(), op.getId());
				}
			}
		});
	}
	
	/**
	 * 请求公开课数据
	 * @param pagenum(当前页)
	 * @param perpage(每页记录数)
	 */
	public void getData(int pagenum,int perpage){
		// Without a cookie store no request is sent at all, so the list and the page numbers stay
		// as they were.
		if (MyCookieStore.cookieStore != null) {
			HttpUtils http = new HttpUtils();
			// Attaches the shared cookie store so the POST carries the cookies held in
			// MyCookieStore.cookieStore.
			http.configCookieStore(MyCookieStore.cookieStore);
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("currentPageNum", pagenum+"");
			params.addBodyParameter("recordsPerPage", perpage+"");
			
			
			http.send(
					HttpRequest.HttpMethod.POST,
					"http://api.example/app/cm/mycourse/searchmylivecourse.do",
					params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo){
							String result = responseInfo.result;
							
							// Unlike the one-to-one list, a blank body hides the list even when
							// earlier pages are loaded.
							if (StringUtil.isNullWithTrim(result)) {
								showView(false);
							} else {
								if (list == null) {
									list = new ArrayList<OpenCl>();
								}
								// The list is shown before parsing; it is hidden again only if
								// parsing reaches the end with no rows collected.
								showView(true);
								Log.d("sso", "momo:" + result);
								try {
									JsonUtil util = new JsonUtil(result);
									String currentPageNum = util
											.getString("currentPageNum");
									String pageTotal = util.getString("pageTotal");
									
									// Example: pageTotal "4" with currentPageNum "2" leaves two
									// more pages for load-more to fetch.
									ptotal = Integer.parseInt(pageTotal);
									currentpn = Integer.parseInt(currentPageNum);
									
									try {
										List<Object> oblist = util.getList("data", OpenCl.class);
										
										if (oblist.size()>0) {
											for (int i = 0; i < oblist.size(); i++) {
												OpenCl oc = (OpenCl) oblist.get(i);
												list.add(oc);
											}
										}
										
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									// No showView(true) is needed here because the list was
									// already made visible above.
									if (list.size()>0) {
										adapter.setList(list);
									}else {
										showView(false);
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
						}

					});
			
			
		}
	}
	
	//获取数据成功,隐藏/显示nodata
	public void showView(boolean re) {
		if (re) {//有数据
			lv_opencl.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		}else {//无数据
			lv_opencl.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void onLoad() {
		lv_opencl.stopRefresh();
		lv_opencl.stopLoadMore();
		lv_opencl.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (list != null) {
					list.clear();
				}
				getData(1, 10);
				onLoad();
			}
		}, 2000);
		
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: at currentpn 4 of ptotal 4, no request is made and DisFooterView is
				// called instead.
				if (currentpn < ptotal) {
					++currentpn;
					getData(currentpn, 10);
					adapter.notifyDataSetChanged();
					onLoad();
				} else {
					lv_opencl.DisFooterView();
				}
			}
		}, 2000);
	}

}
