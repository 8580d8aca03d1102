/*
 * Shows a paged list of recorded courses that it fetches with the cookies held in MyCookieStore.
 * getData posts a page number and page size, then reads currentPageNum, pageTotal and a data array
 * of OpenCl items from the reply. The items are appended to one shared list, and the whole list is
 * handed to the adapter. Pull-to-refresh clears that list and reloads page 1, while load-more asks
 * for the next page as long as currentpn is below ptotal. showView switches between the list and a
 * no-data placeholder, and tapping a row opens ReDetailNoBuyActivity with that item's id.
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
import cn.daldevik.latte.activity.mysubject.recorded.ReDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.recorded.RecordedAdapter;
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

public class FragmentRecorded extends Fragment implements XListView.IXListViewListener {

	private XListView lv_recorded;
	private RecordedAdapter adapter;
	/**
	 * Holds the items from every page loaded so far; it stays null until the first non-blank
	 * reply, so null and empty both mean nothing to show.
	 */
	private List<OpenCl> list;
	/**
	 * Page counters parsed from the reply; both start at 0 until a reply supplies them.
	 */
	private int currentpn, ptotal;
	/**
	 * Created in onCreateView and used to run refresh and load-more work after a 2000 ms delay.
	 */
	private Handler mHandler;
	private View view_nodata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mysub_media, container, false);
		// initView already sends the first page request, before the handler and the list listener
		// are set.
		initView(view);
		mHandler = new Handler();
		lv_recorded.setXListViewListener(this);
		return view;
	}

	public void initView(View v) {
		lv_recorded = (XListView) v.findViewById(R.id.lv_recorded);
		view_nodata = v.findViewById(R.id.view_nodata);
		lv_recorded.setPullLoadEnable(true);
		adapter = new RecordedAdapter(getActivity());
		lv_recorded.setAdapter(adapter);
		// Asks for page 1 with 10 items per page as soon as the views exist.
		getData(1, 10);
		lv_recorded.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads the OpenCl stored on the row view under this tag; a row with no tag or a
				// blank id does nothing.
				OpenCl re = (OpenCl) view.getTag(R.id.tag_mysub_recorded_item);
				if (re != null && !StringUtil.isNullWithTrim(re.getId())) {
					ReDetailNoBuyActivity.launch(getActivity(), re.getId());
				}
			}
		});
	}

	public void getData(int pagenum, int perpage) {
		// With no cookie store nothing is sent, so the view keeps whatever it currently shows.
		if (MyCookieStore.cookieStore != null) {
			HttpUtils http = new HttpUtils();
			http.configCookieStore(MyCookieStore.cookieStore);
			RequestParams params = new RequestParams();
			params.addBodyParameter("currentPageNum", pagenum + "");
			params.addBodyParameter("recordsPerPage", perpage + "");
			http.send(HttpRequest.HttpMethod.POST, "http://app.example/app/cm/mycourse/searchmyvideocourse.do",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed request hides the list only when nothing has loaded yet, so
							// earlier pages stay visible.
							if (list == null || list.isEmpty()) {
								showView(false);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> res) {
							String result = res.result;
							if (StringUtil.isNullWithTrim(result)) {
								if (list == null || list.isEmpty()) {
									showView(false);
								}
							} else {
								if (list == null) {
									list = new ArrayList<OpenCl>();
								}
								// The list is shown before parsing; if parsing yields no items, it
								// is switched back to the placeholder further down.
								showView(true);
								Log.d("sso", "MySUB_RECORD_momo:" + result);

								try {
									JsonUtil util = new JsonUtil(result);

									String currentPageNum = null, pageTotal = null;
									currentPageNum = util
											.getString("currentPageNum");
									pageTotal = util.getString("pageTotal");
									// A missing field keeps the previous counter; after a
									// load-more, the server's currentPageNum replaces the page
									// number that was incremented locally.
									if (pageTotal != null) {
										ptotal = Integer.parseInt(pageTotal);
									}
									if (currentPageNum != null) {
										currentpn = Integer
												.parseInt(currentPageNum);
									}
									// Item parsing has its own catch, so the counters already read
									// are kept and any items added before an error stay in the
									// list.
									try {
										List<Object> oblist = util.getList(
												"data", OpenCl.class);
										if (oblist.size() > 0) {
											for (int i = 0; i < oblist.size(); i++) {
												OpenCl oc = (OpenCl) oblist
														.get(i);
												list.add(oc);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									if(list.size()>0){
										// Passes the whole accumulated list, not just this page.
										adapter.setList(list);
									}else{
										showView(false);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									if (list == null || list.isEmpty()) {
										showView(false);
									}
								}

							}

						}
					});
		}
	}

	/**
	 * true shows the list and hides the placeholder; false does the reverse.
	 */
	public void showView(boolean re) {
		if (re) {
			lv_recorded.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		} else {
			lv_recorded.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Stops both the pull-to-refresh and load-more indicators and updates the refresh time label.
	 */
	private void onLoad() {
		lv_recorded.stopRefresh();
		lv_recorded.stopLoadMore();
		lv_recorded.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The indicators stop as soon as the request is sent, not when the reply arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// the list only exists after a first successful load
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
				// Example: with currentpn 1 and ptotal 3, page 2 is requested; at currentpn 3 no
				// request is made and the footer is removed instead.
				if (currentpn < ptotal) {
					currentpn++;
					getData(currentpn, 10);
					// Runs right after the request is sent, before the new page arrives; the
					// adapter gets the new items in onSuccess.
					adapter.notifyDataSetChanged();
					onLoad();
				} else {
					lv_recorded.DisFooterView();
				}

			}
		}, 2000);

	}

}
