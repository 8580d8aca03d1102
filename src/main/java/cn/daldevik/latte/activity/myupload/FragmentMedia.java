/*
 * Lists the current user's uploaded videos, read from the local upload database ten rows at a
 * time, in an XListView with a no-data placeholder. Each page is also POSTed to the server; when
 * the reply arrives, comment counts from the server items are copied onto the local rows with the
 * same video id, and the adapter is notified. The fields upList, list, currentpn and pageTotal are
 * shared between the load paths and the network callback. pageTotal is set only inside that
 * callback from the local row count, so paging depends on at least one successful reply.
 */
package cn.daldevik.latte.activity.myupload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.daldevik.latte.R;
import cn.daldevik.latte.adapter.UpMediaAdapter;
import cn.daldevik.latte.db.UpLoadVideosDB;
import cn.daldevik.latte.entity.UploadVideos;
import cn.daldevik.latte.entity.VideoMtEntity;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.XListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的上传——视频fragment
 */
public class FragmentMedia extends Fragment implements XListView.IXListViewListener {

	private View view;
	private FTApplication app;
	private UpMediaAdapter adapter;
	private XListView lv_video;
	private Handler mHandler;
	private int currentpn = 1;
	private Context context;
	private View view_nodata;
	private int pageTotal; // 分页需要参数

	/** 详情页请求码 */
	public static final int REQCODE_PLAY_DETAIL = 1000;

	/** 当前用户id */
	String mId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached, so a later onCreateView returns it unchanged and the
		// initial database read and request run only once per fragment instance.
		if (view == null) {
			app = (FTApplication) getActivity().getApplication();
			view = inflater.inflate(R.layout.myupload_media, container, false);
			context = getActivity();

			mId = ((FTApplication) getActivity().getApplication()).my_id;
			initView(view);
			setData();
			mHandler = new Handler();
			lv_video.setXListViewListener(this);

		}
		return view;
	}

	public void initView(View v) {
		lv_video = (XListView) v.findViewById(R.id.lv_video);
		view_nodata = v.findViewById(R.id.view_nodata);
		lv_video.setPullLoadEnable(true);
		adapter = new UpMediaAdapter(getActivity());
		lv_video.setAdapter(adapter);
	}

	/**
	 * request一次，不管本地数据库有没有数据，都request请求
	 */
	private List<UploadVideos> upList;
	/**
	 * Holds just the latest page read by onLoadMore; its rows are appended to upList, so comment
	 * counts the callback later writes onto them also show in upList.
	 */
	private List<UploadVideos> upMoreList;

	/**
	 * Visibility is decided from the local rows alone, before the server replies; the request only
	 * updates counts on rows that are already shown.
	 */
	private void setData() {
		upList = UpLoadVideosDB.getInstance(getActivity())
				.getMyUploadVideosAndPage(app.my_id, 0, 10);
		getData(1, 10, upList); // 第一次请求,在本地请求网络
		if (upList == null || upList.size() == 0) {
			showView(false);
		} else {
			showView(true);
		}
		setData(upList);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// When the detail screen returns RESULT_OK, the first ten local rows are read again and
		// handed to the adapter.
		if (requestCode == REQCODE_PLAY_DETAIL) {
			if (resultCode == Activity.RESULT_OK) {
				if (list != null) {
					list.clear();
				}
				upList = UpLoadVideosDB.getInstance(context)
						.getMyUploadVideosAndPage(app.my_id, 0, 10);
				setData(upList);
				adapter.notifyDataSetChanged();
			}
		}

	}

	private List<VideoMtEntity> list;

	/**
	 * Sends nothing when no cookie store is set, so rows keep their stored comment counts. A
	 * failed request is ignored, and the list view stays as it is.
	 */
	public void getData(int pagenum, int perpage,
			final List<UploadVideos> upList) {
		if (MyCookieStore.cookieStore != null) {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", mId);
			params.addBodyParameter("currentPageNum", pagenum + "");
			params.addBodyParameter("recordsPerPage", perpage + "");

			http.configCookieStore(MyCookieStore.cookieStore);
			http.send(HttpRequest.HttpMethod.POST,
					"https://api.service.example/app/mt/videoopus/search.do", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!StringUtil.isNullWithTrim(result)) {
								if (list == null) {
									list = new ArrayList<VideoMtEntity>();
								}
								// list is emptied on every successful reply, so it only ever holds
								// the items of the most recent page.
								list.clear();
								Log.d("sso", "momo:" + result);
								try {
									JsonUtil util = new JsonUtil(result);
									// 本地已存的本人上传视频条数
									int total = UpLoadVideosDB.getInstance(
											context).queryWb(app.my_id).size();
									// Rounds up to whole pages of ten: 23 local rows give 23 / 10
									// = 2 with remainder 3, so pageTotal = 3; 20 rows give exactly
									// 2.
									pageTotal = total % 10 > 0 ? total / 10 + 1
											: total / 10;
									try {
										List<Object> oblist = util.getList(
												"data", VideoMtEntity.class);
										if (oblist.size() > 0) {
											for (int i = 0; i < oblist.size(); i++) {
												VideoMtEntity u = (VideoMtEntity) oblist
														.get(i);
												list.add(u);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Only entries whose videoId equals a server id get that
									// item's comment count. Entries with no match keep their
									// current value. An entry with a null videoId is skipped.
									for (int i = 0; i < list.size(); i++) {
										for (int j = 0; j < upList.size(); j++) {
											if (upList.get(j).getVideoId() != null
													&& upList
													.get(j)
													.getVideoId()
													.equals(list.get(i).getId())) {
												upList.get(j)
														.setCommentsCount(
																list.get(i)
																		.getCommentCount());
											}
										}
									}
									// The rows were changed in place, so this notification is what
									// redraws the new counts.
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	public void showView(boolean re) {
		if (re) {
			lv_video.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		} else {
			lv_video.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void onLoad() {
		lv_video.stopRefresh();
		lv_video.stopLoadMore();
		lv_video.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Paging restarts at the first page; after the 2-second delay, only the first ten rows are
		// read back and shown.
		currentpn = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (upList != null) {
					upList.clear();
				}
				upList = UpLoadVideosDB.getInstance(context)
						.getMyUploadVideosAndPage(app.my_id, 0, 10);
				setData(upList);
				onLoad();
			}
		}, 2000);

	}

	/**
	 * A null or empty list is skipped, so the adapter keeps whatever list it last held.
	 */
	private void setData(List<UploadVideos> upList) {
		if (upList != null && upList.size() > 0) {
			adapter.setList(upList);
		}
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with currentpn 1 and pageTotal 3, currentpn becomes 2 and rows from
				// offset 10 (rows 11 to 20) are read. Once currentpn reaches pageTotal, or while
				// pageTotal is still 0, the footer is removed instead.
				if (currentpn < pageTotal) {
					currentpn++;
					upMoreList = UpLoadVideosDB.getInstance(context)
							.getMyUploadVideosAndPage(app.my_id, (currentpn - 1) * 10, 10);
					getData(currentpn, 10, upMoreList);

					if (upMoreList != null) {
						if (upList != null) {
							upList.addAll(upMoreList);
						}
					}
					setData(upList);
					onLoad();
				} else {
					lv_video.DisFooterView();
				}
			}
		}, 2000);
	}
}
