/*
 * Shows the user's one-to-one courses as a paged XListView and falls back to a no-data view when
 * nothing is loaded. getData posts the page number and page size through DaldevikTask, then
 * appends each returned page to the shared list, hands that list to the adapter and records the
 * current page and page total. Pull-to-refresh clears the list and asks for page 1 again.
 * Load-more asks for the next page until the recorded total is reached, and both wait 2000 ms
 * through mHandler first. Tapping a row opens OneDetailNoBuyActivity with the course id.
 */
package cn.daldevik.latte.activity.mysubject;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.mysubject.onetoone.OneDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.onetoone.OneToOneAdapter;
import cn.daldevik.latte.entity.OneToOne;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 1对1
 *
 */
public class FragmentOneToOne extends Fragment implements XListView.IXListViewListener {

	private XListView lv_oto;
	private View view_nodata;
	private OneToOneAdapter adapter;
	
	private List<OneToOne> list;
	
	/**
	 * These hold the page total and current page from the last parsed response; onLoadMore
	 * compares them to decide whether another page exists.
	 */
	private int ptotal;
	private int currentpn;
	
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mysub_oto, container, false);
		initView(view);
		// Creating the handler after initView works because only the refresh and load-more
		// callbacks post to it, and they are registered on the next line.
		mHandler = new Handler();
		lv_oto.setXListViewListener(this);
		return view;
	}

	public void initView(View v) {
		lv_oto = (XListView) v.findViewById(R.id.lv_oto);
		view_nodata = v.findViewById(R.id.view_nodata);
		
		lv_oto.setPullLoadEnable(true);
		adapter = new OneToOneAdapter(getActivity());
		lv_oto.setAdapter(adapter);
		getData(1, 10);
		
		lv_oto.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Reads the course stored on the tapped row under tag_onetoone_item; nothing opens
				// when that tag is missing or its id is judged empty by StringUtil.isNullWithTrim.
				OneToOne oto = (OneToOne) view.getTag(R.id.tag_onetoone_item);
				if (oto != null && !StringUtil.isNullWithTrim(oto.getId())) {
					OneDetailNoBuyActivity.launch(getActivity(), oto.getId());
				}
			}
		});
		
	}
	
	/**
	 * 请求1对1课程
	 * @param pagenum
	 * @param perpage
	 */
	public void  getData(int pagenum,int perpage){
		List<String[]> parameters = new ArrayList<String[]>(6);
		
		parameters.add(new String[] { "currentPageNum", String.valueOf(pagenum) });// 当前页
		parameters.add(new String[] { "recordsPerPage", String.valueOf(perpage) });// 每页记录数
		
		new DaldevikTask(getActivity(), "http://api.example/app/cm/mycourse/searchmyo2ocourse.do", true) {
			@Override
			public void doNOResult() {
				// With no result, the list stays visible only if earlier pages already put rows in
				// it.
				showView(list != null && !list.isEmpty());
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				// A blank body leaves the list contents unchanged; the no-data view shows only when
				// no rows are on screen.
				if (StringUtil.isNullWithTrim(result.getContent())) {
					showView(list != null && !list.isEmpty());
				} else {
					// The list is created on first use and kept across calls, so each page's rows
					// are appended after the earlier ones.
					if (list == null) {
						list = new ArrayList<OneToOne>();
					}
					Log.e("sso", "momo:" + result.getContent());
					try {
						JsonUtil util = new JsonUtil(result.getContent());
						String currentPageNum = util
								.getString("currentPageNum");//当前页
						String pageTotal = util.getString("pageTotal");//总页数
						
						// Example: pageTotal "3" and currentPageNum "1" let load-more fetch pages
						// 2 and 3 before the footer is hidden.
						ptotal = Integer.parseInt(pageTotal);
						currentpn = Integer.parseInt(currentPageNum);
						try {
							// A failure while reading the data array is swallowed here, so the
							// page numbers above still update but no rows are added.
							List<Object> oblist = util.getList("data", OneToOne.class);
							if (oblist.size()>0) {
								for (int i = 0; i < oblist.size(); i++) {
									OneToOne oc = (OneToOne) oblist.get(i);
									list.add(oc);
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						if (list.size()>0) {
							adapter.setList(list);
							showView(true);
						}else {
							showView(false);
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}.execute(parameters);
	}
	
	//获取数据成功,隐藏/显示nodata
	public void showView(boolean re) {
		if (re) {//有数据
			lv_oto.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		}else {//无数据
			lv_oto.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void onLoad() {
		lv_oto.stopRefresh();
		lv_oto.stopLoadMore();
		lv_oto.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clearing first makes the page-1 response replace the rows instead of adding to
				// them.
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
				// Example: with currentpn 2 and ptotal 3, page 3 is requested and currentpn
				// becomes 3; the next load-more then only hides the footer.
				if (currentpn < ptotal) {
					++currentpn;
					getData(currentpn, 10);
					adapter.notifyDataSetChanged();
					onLoad();
				} else {
					lv_oto.DisFooterView();
				}
			}
		}, 2000);
	}
}
