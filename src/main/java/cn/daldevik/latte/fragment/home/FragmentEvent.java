/*
 * Shows a paged list of competition entries in an XListView, filled by DaldevikTask requests that
 * append each returned page to one shared list. onCreateView builds the views and asks for page 1
 * with 10 rows. The task's callback reads the page counters, turns pull-to-load on or off, adds
 * the parsed models and hands the list to the adapter. Pull-to-refresh clears the list and reloads
 * page 1, while load-more asks for the next page. showView switches between the list and the
 * no-data view.
 */
package cn.daldevik.latte.fragment.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.EventHomeAdapter;
import cn.daldevik.latte.model.CompetitioninfoModel;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.AnimateFirstDisplayListener;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.XListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FragmentEvent extends Fragment implements
		XListView.IXListViewListener {

	private EventHomeAdapter mAdapter;
	private View mView;
	private XListView mLv_event_home;
	private Handler mHandler;
	// 定义图片的加载器
	private ImageLoader imageLoader;
	// 图片加载的属性类
	private DisplayImageOptions options;
	/**
	 * Holds rows from every page loaded so far; only onRefresh clears it, so the callbacks append
	 * to it.
	 */
	private List<CompetitioninfoModel> mCompetitioninfoModelList;
	private View view_nodata;
	/**
	 * pageTotal from the last response; it starts at 0, so until a response arrives currentpn <
	 * ptotal is false and load-more does nothing.
	 */
	private int ptotal;
	/**
	 * currentPageNum from the last response; onLoadMore increments it before asking for the next
	 * page.
	 */
	private int currentpn;
	private boolean isTrue = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.frament_event, container, false);
		imageLoader = ImageLoader.getInstance();
		mHandler = new Handler();
		// 初始化listView
		mLv_event_home = (XListView) mView.findViewById(R.id.lv_event_home);
		// 设置刷新数据的接口回调
		mLv_event_home.setXListViewListener(this);
		view_nodata = mView.findViewById(R.id.view_nodata);
		mAdapter = new EventHomeAdapter(getActivity(), imageLoader,
				configOptions(), new AnimateFirstDisplayListener());
		mLv_event_home.setAdapter(mAdapter);
		Log.e("star", "event start get Data........");
		// Must exist before getData runs, because both task callbacks call isEmpty on it.
		mCompetitioninfoModelList = new ArrayList<CompetitioninfoModel>();
		// 获取数据
		getData(1, 10);

		return mView;
	}

	/**
	 * 配置图片加载属性
	 * 
	 * @return
	 */

	private DisplayImageOptions configOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defeat_bg)
				.showImageForEmptyUri(R.drawable.defeat_bg)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.defeat_bg).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * 获取数据
	 * 
	 * @param pagenum
	 *            当前第几页数据
	 * @param perpage
	 *            每页几条数据
	 */
	public void getData(int pagenum, int perpage) {
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "currentPageNum", pagenum + "" });
		parameters.add(new String[] { "recordsPerPage", perpage + "" });

		new DaldevikTask(getActivity(),
				"http://app.vendor.example/app/ct/competitioninfo/searchex01.do", true) {
			@Override
			public void doNOResult() {
				// With no result, the list stays visible if earlier pages were loaded; otherwise
				// the no-data view is shown.
				showView(!mCompetitioninfoModelList.isEmpty());
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (result != null) {
					if (result.getContent() != null) {
						// Blank or whitespace-only content is handled the same way as no result.
						if (StringUtil.isNullWithTrim(result.getContent())) {
							showView(!mCompetitioninfoModelList.isEmpty());
						} else {
							showView(true);
							Log.e("star", "data:" + result.getContent());
							try {
								JsonUtil util = new JsonUtil(result
										.getContent());

								String currentPageNum = util
										.getString("currentPageNum");
								String pageTotal = util.getString("pageTotal");
								if (pageTotal != null) {
									ptotal = Integer.parseInt(pageTotal);
								}
								if (currentPageNum != null) {
									currentpn = Integer
											.parseInt(currentPageNum);
								}
								// For example, pageTotal "3" with currentPageNum "1" enables
								// pull-to-load; on page 3, 3 < 3 is false and it is disabled.
								if (currentpn < ptotal) {
									mLv_event_home.setPullLoadEnable(true);
								} else {
									mLv_event_home.setPullLoadEnable(false);
								}

								// Has its own catch so that a failure while reading "data" still
								// reaches the adapter update below.
								try {
									List<Object> oblist = util.getList("data",
											CompetitioninfoModel.class);
									if ((oblist).size() > 0) {
										for (int i = 0; i < (oblist).size(); i++) {
											CompetitioninfoModel w = (CompetitioninfoModel) (oblist
													.get(i));
											mCompetitioninfoModelList.add(w);
										}
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}

								// If nothing was ever parsed, this switches back to the no-data
								// view, even though showView(true) ran above.
								if (mCompetitioninfoModelList.size() > 0) {
									mAdapter.setList(mCompetitioninfoModelList);
								} else {
									showView(false);
								}
								mAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				}
			}

		}.execute(parameters);
	}

	/**
	 * true shows the list and hides the no-data view; false does the reverse.
	 */
	public void showView(boolean re) {
		if (re) {
			mLv_event_home.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		} else {
			mLv_event_home.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Ends both the refresh and load-more indicators and sets the refresh time label.
	 */
	private void onLoad() {
		mLv_event_home.stopRefresh();
		mLv_event_home.stopLoadMore();
		mLv_event_home.setRefreshTime("刚刚");
	}

	// 下拉刷新接口
	@Override
	public void onRefresh() {
		// Runs after 2000 ms. The list is cleared first so that page 1 replaces the old rows
		// instead of being appended to them.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mCompetitioninfoModelList.clear();
				getData(1, 10);
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// currentpn is advanced here for the request, and the callback then overwrites it
				// with the server's currentPageNum.
				if (currentpn < ptotal) {
					currentpn++;
					getData(currentpn, 10);
					mAdapter.notifyDataSetChanged();// 刷新数据
					onLoad();
				} else {
					// Called once the last page has been reached.
					mLv_event_home.DisFooterView();
				}
			}
		}, 2000);
	}
}
