/*
 * Shows the current user's uploaded music papers, fetched from the server ten at a time into an
 * XListView with a no-data placeholder. Each onStart requests page 1. The reply supplies
 * currentPageNum and pageTotal, which onLoadMore uses to pick the next page. Page 1 replaces the
 * shared list and later pages append to it, and a row click opens the detail screen for that list
 * entry.
 */
package cn.daldevik.latte.activity.myupload;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.UploadMusicPaper;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperDetailActivity;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 我的上传--乐谱上传列表
 */
public class FragmentMusicPaper extends Fragment implements XListView.IXListViewListener {
	private MyUpMusicPaperAdapter adapter;
	private XListView lv_yuepu;
	private Handler mHandler;
	private int currentpn;
	/**
	 * Read by the click listener and rebuilt or extended by each server reply.
	 */
	private List<UploadMusicPaper> list;
	private int ptotal;
	private View view_nodata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.myupload_yuepu, container,
				false);
		initView(rootView);
		mHandler = new Handler();
		lv_yuepu.setXListViewListener(this);
		lv_yuepu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Positions are one greater than list indices here, so position 1 opens
				// list.get(0).
				MusicPaperDetailActivity.launch(getActivity(),
						list.get(position - 1).getId());
			}
		});
		return rootView;
	}

	public void initView(View v) {
		lv_yuepu = (XListView) v.findViewById(R.id.lv_yuepu);
		view_nodata = v.findViewById(R.id.view_nodata);
		lv_yuepu.setPullLoadEnable(true);
		adapter = new MyUpMusicPaperAdapter(getActivity());
		lv_yuepu.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to the fragment reloads page 1 and discards any pages
		// loaded before.
		getData(1, 10);
	}

	/**
	 * 获取数据
	 * 
	 * @param pagenum
	 * @param perpage
	 */
	public void getData(int pagenum, int perpage) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "currentPageNum", pagenum + "" });
		parameters.add(new String[] { "recordsPerPage", perpage + "" });
		new DaldevikTask(getActivity(),
				"http://api.service.example/app/mp/musicpaper/searchmine.do", true) {

			@Override
			public void doNOResult() {
				showView(false);
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				// A blank response body shows the no-data view and leaves the list untouched.
				if (StringUtil.isNullWithTrim(result.getContent())) {
					showView(false);
				} else {
					// Page 1 starts a new list; later pages are added to it.
					if (pagenum == 1) {
						list = new ArrayList<UploadMusicPaper>();
					}
					showView(true);
					Log.d("sso", "momo:" + result.getContent());
					try {
						JsonUtil util = new JsonUtil(result.getContent());
						String currentPageNum = util
								.getString("currentPageNum");
						String pageTotal = util.getString("pageTotal");
						ptotal = Integer.parseInt(pageTotal);
						currentpn = Integer.parseInt(currentPageNum);
						try {
							List<Object> oblist = util.getList("data",
									UploadMusicPaper.class);
							if (oblist.size() > 0) {
								for (int i = 0; i < oblist.size(); i++) {
									UploadMusicPaper u = (UploadMusicPaper) oblist
											.get(i);
									list.add(u);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A reply whose data array is empty or fails to parse, with no rows
						// already loaded, falls back to the no-data view.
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

	public void showView(boolean re) {
		if (re) {
			lv_yuepu.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		} else {
			lv_yuepu.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void onLoad() {
		lv_yuepu.stopRefresh();
		lv_yuepu.stopLoadMore();
		lv_yuepu.setRefreshTime("刚刚");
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
				// The spinner is stopped right after the request starts, not when its reply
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
				// currentpn and ptotal come from the last reply, for example page 2 of 3 requests
				// page 3. Before any reply both are 0, so the footer is removed.
				if (currentpn < ptotal) {
					currentpn++;
					getData(currentpn, 10);
					// The new page arrives asynchronously, so this notification happens before its
					// rows are added; setList in the callback shows them.
					adapter.notifyDataSetChanged();
					onLoad();
				} else {
					lv_yuepu.DisFooterView();
				}
			}
		}, 2000);

	}

}
