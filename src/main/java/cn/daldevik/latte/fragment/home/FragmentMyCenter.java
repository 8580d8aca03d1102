/*
 * Shows a user's profile page: a header with an avatar background, signature, sex, location and
 * counts sits on top of one of two paged lists, either uploaded videos or courses. Each time the
 * view is created and each time the fragment starts, getData requests the user record for the id
 * from the arguments. Its result fills the header through setView and, through setListView, picks
 * the list once. The chosen list then loads pages of ten through getVideoData or getSubject, whose
 * page counters decide whether pull-to-load stays on. Pull gestures call those same loaders again
 * after a one-second delay posted on mHandler, and header taps open other screens only once a user
 * record with an id is held.
 */
package cn.daldevik.latte.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.SettingActivity;
import cn.daldevik.latte.activity.mycollect.CoursedAdapter;
import cn.daldevik.latte.activity.myhomepage.InfoUpdateActivity;
import cn.daldevik.latte.activity.myhomepage.MyFansActivity;
import cn.daldevik.latte.activity.myhomepage.MyfocusinfoActivity;
import cn.daldevik.latte.activity.mysubject.MySubjectActivity;
import cn.daldevik.latte.activity.myupload.MyUploadActivity;
import cn.daldevik.latte.adapter.CenterVideoAdapter;
import cn.daldevik.latte.entity.CollectCoursed;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.entity.VideoMtEntity;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.AnimateFirstDisplayListener;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.XListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class FragmentMyCenter extends Fragment implements View.OnClickListener {
	/**
	 * Argument key read in onCreateView; when the fragment has no arguments, id stays null and is
	 * still put into the request parameters.
	 */
	private static final String USER_ID = "user_id";

	private LinearLayout layout_fans;// 粉丝
	private LinearLayout layout_guanzhu;// 我关注的
	private LinearLayout layout_course;// 添加课程
	private LinearLayout layout_upload;// 添加视频
	private LinearLayout layout_back;// 返回
	private ImageButton nav_left_img;// 标题栏左图标
	private LinearLayout layout_right;// 设置
	private ImageButton nav_right_img;// 标题栏右图标
	private LinearLayout layout_updateinfo;// 编辑资料
	private LinearLayout layout_top;// 顶部的整体
	private TextView tv_qianming;// 个性签名
	private TextView tv_sex;// 性别
	private TextView tv_province;// 省份
	private TextView tv_city;// 城市
	private TextView tv_name;// 用户名
	private TextView tv_fans;// 粉丝
	private TextView tv_guanzhu;// 关注的人
	private TextView tv_course;// 课程
	private TextView tv_upload;// 视频
	private XListView lv_video;
	private XListView lv_subject;

	/**
	 * Video rows accumulated across pages; cleared only when page 1 arrives, then handed whole to
	 * videoAdapter.
	 */
	public List<VideoMtEntity> vList = new ArrayList<VideoMtEntity>();
	private List<CollectCoursed> subList = new ArrayList<CollectCoursed>();

	private View headerView;
	private CenterVideoAdapter videoAdapter;
	private CoursedAdapter courseAdapter;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private UserInfo info;
	private String id;
	/**
	 * Reset to true in onCreateView because a fresh view has list views without the header;
	 * setListView clears it after the first non-null user record.
	 */
	private boolean isFirstSetListView = true;

	/**
	 * The four page counters start at 0 and are only replaced by the server's currentPageNum and
	 * pageTotal, so before any page arrives the check current >= total holds and a failed request
	 * switches load-more off.
	 */
	private int vPageTotal; // 视频总页数
	private int vCurrentP; // 视频当前页数
	private int sPageTotal; // 课程总页数
	private int sCurrentP; // 课程当前页数

	/**
	 * Created in onCreateView; the list listeners post their delayed reloads through it, so they
	 * rely on the view having been created.
	 */
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The loader and options must exist before initView, which hands both to the video
		// adapter.
		imageLoader = ImageLoader.getInstance();
		configOptions();
		if (getArguments() != null) {
			id = getArguments().getString(USER_ID);
		}
		mHandler = new Handler();
		View view = inflater.inflate(R.layout.mycenter, container, false);
		isFirstSetListView = true;
		initView(view);
		// Views are bound by initView before this request so its callbacks can fill them.
		getData(id);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetches the user again on every start, including the first one right after onCreateView,
		// so the record usually arrives twice; setListView copes with that through
		// isFirstSetListView.
		getData(id);
	}

	// 图片初始化
	private void configOptions() {
		// The same placeholder is used for loading, an empty URI and failure. Integer subsampling
		// and RGB_565, at two bytes per pixel instead of four for ARGB_8888, keep thumbnails
		// small, and they are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defeat_bg)
				.showImageForEmptyUri(R.drawable.defeat_bg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.drawable.defeat_bg).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Builds both adapters and binds every header widget. The header is inflated without a parent
	 * because setListView attaches it to whichever list is chosen. Both each number text and its
	 * surrounding layout get the click listener, so either one triggers the same action in
	 * onClick.
	 */
	public void initView(View mainView) {

		videoAdapter = new CenterVideoAdapter(getActivity(), imageLoader,
				options, new AnimateFirstDisplayListener());
		courseAdapter = new CoursedAdapter(getActivity());
		lv_video = (XListView) mainView.findViewById(R.id.lv_video);
		lv_subject = (XListView) mainView.findViewById(R.id.lv_subject);

		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = mInflater.inflate(R.layout.mycenter_top, null);
		tv_qianming = (TextView) headerView.findViewById(R.id.tv_qianming);
		tv_sex = (TextView) headerView.findViewById(R.id.tv_sex);
		tv_province = (TextView) headerView.findViewById(R.id.tv_province);
		tv_city = (TextView) headerView.findViewById(R.id.tv_city);

		layout_fans = (LinearLayout) headerView.findViewById(R.id.layout_fans);
		layout_guanzhu = (LinearLayout) headerView.findViewById(R.id.layout_guanzhu);
		layout_course = (LinearLayout) headerView.findViewById(R.id.layout_course);
		layout_upload = (LinearLayout) headerView.findViewById(R.id.layout_upload);
		layout_back = (LinearLayout) headerView.findViewById(R.id.layout_back);
		layout_back.setVisibility(View.GONE);
		nav_left_img = (ImageButton) headerView.findViewById(R.id.nav_left_img);
		layout_right = (LinearLayout) headerView.findViewById(R.id.layout_right);
		nav_right_img = (ImageButton) headerView.findViewById(R.id.nav_right_img);
		layout_updateinfo = (LinearLayout) headerView
				.findViewById(R.id.layout_updateinfo);
		layout_top = (LinearLayout) headerView.findViewById(R.id.layout_top);
		tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		tv_fans = (TextView) headerView.findViewById(R.id.tv_fans);
		tv_guanzhu = (TextView) headerView.findViewById(R.id.tv_guanzhu);
		tv_course = (TextView) headerView.findViewById(R.id.tv_course);
		tv_upload = (TextView) headerView.findViewById(R.id.tv_upload);

		tv_fans.setOnClickListener(this);
		tv_guanzhu.setOnClickListener(this);
		tv_course.setOnClickListener(this);
		tv_upload.setOnClickListener(this);

		layout_updateinfo.setOnClickListener(this);
		layout_fans.setOnClickListener(this);
		layout_guanzhu.setOnClickListener(this);
		layout_course.setOnClickListener(this);
		layout_upload.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		nav_left_img.setOnClickListener(this);
		layout_right.setOnClickListener(this);
		nav_right_img.setOnClickListener(this);
	}

	/**
	 * Loads the user record with a single id parameter. Blank content or the no-result callback
	 * lead to showView, which lays out an empty video list; parsed content goes to setView and
	 * then setListView. A parse exception is only printed, so the header and lists keep their
	 * previous state.
	 */
	public void getData(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", id });
		new DaldevikTask(getActivity(), "http://app.service.example/app/ci/userinfo/load.do", true) {

			@Override
			public void doNOResult() {
				showView();
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				String re = result.getContent();
				if (StringUtil.isNullWithTrim(re)) {
					showView();
				} else {
					try {
						JsonUtil util = new JsonUtil(result.getContent());
						SLog.i("MyCenterActivity",
								"info 个人中心 ：" + result.getContent());
						// Maps the whole top-level JSON object onto UserInfo and keeps it in info,
						// which the pull listeners and onClick read later.
						info = (UserInfo) util.getObject(
								util.getJsonObject(), null, UserInfo.class);
						SLog.i("MyCenterActivity", "info : +  " + info);
						setView(info);
						setListView(info);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(parameters);
	}

	// ***************** start 设置图片背景 *****************/
	// 定义View wrapper类
	private void getTopDrawable(final View view, final String imgUrl) {
		// Loads imgUrl into the view's background rather than into an ImageView. The wrapper only
		// logs drawables the loader hands over, such as placeholders, so only a decoded bitmap
		// replaces the background. On failure it retries once with the default logo; when the
		// default itself fails, imgUrl equals it and the recursion stops. Example: icon "a.png"
		// fails, the default URL is requested, and if that fails too no third request is made.
		ImageLoader.getInstance().displayImage(imgUrl, new ViewAware(view) {
			@Override
			protected void setImageDrawableInto(Drawable drawable, View view) {
				SLog.v("MyCenterActvity", "setImageDrawableInto");
			}

			@Override
			protected void setImageBitmapInto(Bitmap bitmap, View view) {
				SLog.v("MyCenterActvity", "setImageBitmapInto");
				// setBackgroundDrawable and the BitmapDrawable constructor without Resources are
				// deprecated, which the class-level suppression covers.
				view.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}, ImageLoaderSetting.optionsNotRound, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View loadingView,
					FailReason failReason) {
				String defaultHimg = "http://dss.service.example/logo/default.png";
				// 默认图片也加载失败时不再重试
				if (!defaultHimg.equals(imgUrl)) {
					getTopDrawable(view, defaultHimg);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View loadingView,
					Bitmap loadedImage) {

			}
		});
	}

	// ***************** end 设置图片背景 *****************/

	public void setView(UserInfo info) {
		// A null record changes nothing, so the header keeps its earlier content.
		if (info != null) {
			String url = info.getIcon();
			// An empty icon name falls back to default.png, so the request always targets a file
			// under the logo path; an icon "u1.png", for example, becomes the logo base followed
			// by "u1.png".
			if (StringUtil.empty(url)) {
				url = "default.png";
			}
			String himg = "http://dss.service.example/logo/" + url;
			getTopDrawable(layout_top, himg);
			SLog.i("MyCenterActivity", "info " + info);
			// Each optional text field is hidden when blank or whitespace and shown with its value
			// otherwise, so a later record without the field hides a previously shown one.
			if (!StringUtil.isNullWithTrim(info.getPersonalized())) {
				tv_qianming.setVisibility(View.VISIBLE);
				tv_qianming.setText(info.getPersonalized());
			} else {
				tv_qianming.setVisibility(View.GONE);
			}
			if (!StringUtil.isNullWithTrim(info.getSex())) {
				tv_sex.setVisibility(View.VISIBLE);
				// Only "F" and "M" are mapped; any other non-blank value makes the view visible
				// with whatever text it already holds.
				if ("F".equals(info.getSex())) {
					tv_sex.setText("女");
				} else if ("M".equals(info.getSex())) {
					tv_sex.setText("男");
				}
			} else {
				tv_sex.setVisibility(View.GONE);
			}
			if (!StringUtil.isNullWithTrim(info.getProvinceName())) {
				tv_province.setVisibility(View.VISIBLE);
				tv_province.setText(info.getProvinceName());
			} else {
				tv_province.setVisibility(View.GONE);
			}
			if (!StringUtil.isNullWithTrim(info.getCityName())) {
				tv_city.setVisibility(View.VISIBLE);
				tv_city.setText(info.getCityName());
			} else {
				tv_city.setVisibility(View.GONE);
			}
			// Counts and name are written only when non-blank; a blank value leaves the previous
			// text in place. The course and upload counts are not set here.
			if (!StringUtil.isNullWithTrim(info.getFocusNumer())) {
				tv_guanzhu.setText(info.getFocusNumer());
			}
			if (!StringUtil.isNullWithTrim(info.getFansNumber())) {
				tv_fans.setText(info.getFansNumber());
			}
			if (!StringUtil.isNullWithTrim(info.getUserName())) {
				tv_name.setText(info.getUserName());
			}
		}
	}

	private void setListView(UserInfo info) {
		// onStart calls getData again after onCreateView, so user info arrives more than once.
		// This flag lets only the first loaded result pick a list, add the header and set the
		// adapter; an empty result keeps the flag, and the header is taken off both lists first
		// so it is never added to a list twice.
		if (isFirstSetListView) {
			isFirstSetListView = (info == null);
			lv_video.removeHeaderView(headerView);
			lv_subject.removeHeaderView(headerView);
			String category = null;
			if (info != null && !StringUtil.isNullWithTrim(info.getCategory())) {
				category = info.getCategory();
			}
			// Category selects the list: "L" or "CP" shows courses and fetches page 1; "G" or "CL"
			// shows videos and fetches page 1; any other value, or none, shows the video list
			// without fetching, so it stays empty.
			if (category != null
					&& ("L".equals(category) || "CP".equals(category))) {

				lv_video.setVisibility(View.GONE);
				lv_subject.setVisibility(View.VISIBLE);
				lv_subject.addHeaderView(headerView);
				lv_subject.setAdapter(courseAdapter);
				// 设置回调监听
				lv_subject.setXListViewListener(subXListListener);

				// A non-null category implies a non-null info, so info.getId() here cannot run on
				// a null record.
				getSubject(info.getId(), 1, 10);
			} else {
				lv_subject.setVisibility(View.GONE);
				lv_video.setVisibility(View.VISIBLE);
				lv_video.addHeaderView(headerView);
				lv_video.setAdapter(videoAdapter);
				// 设置回调监听
				lv_video.setXListViewListener(vXListListener);
				if (category != null
						&& ("G".equals(category) || "CL".equals(category))) {

					getVideoData(info.getId(), 1, 10);
				}
			}
		}
	}

	/**
	 * Pull listener for the video list. Both gestures wait one second on mHandler, then request
	 * page 1 for a refresh or the page after vCurrentP for load-more; after page 2 of 3, for
	 * example, load-more asks for page 3. Without a user id it only stops the indicators, so the
	 * spinner does not keep running.
	 */
	public XListView.IXListViewListener vXListListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(info != null && !StringUtil.isNullWithTrim(info.getId())){
						getVideoData(info.getId(), 1, 10);
					}else{
						onVideoLoad();
					}
				}
			}, 1000);

		}

		@Override
		public void onLoadMore() {

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					if(info != null && !StringUtil.isNullWithTrim(info.getId())){
						getVideoData(info.getId(), vCurrentP + 1, 10);
					}else{
						onVideoLoad();
					}
				}

			}, 1000);
		}
	};

	/**
	 * Course counterpart of vXListListener, driven by sCurrentP and getSubject with the same
	 * one-second delay and the same fallback when no user id is held.
	 */
	public XListView.IXListViewListener subXListListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(info != null && !StringUtil.isNullWithTrim(info.getId())){
						getSubject(info.getId(), 1, 10);
					}else{
						onSubjectLoad();
					}
				}

			}, 1000);
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(info != null && !StringUtil.isNullWithTrim(info.getId())){
						getSubject(info.getId(), sCurrentP + 1, 10);
					}else{
						onSubjectLoad();
					}
				}

			}, 1000);
		}
	};

	/**
	 * Requests one page of the user's videos by id, page number and page size. Both callbacks
	 * first stop the list indicators. In CorrectResult the page counters come from the response,
	 * page 1 replaces vList and later pages append to it, and the whole list is handed to the
	 * adapter again.
	 */
	public void getVideoData(String id, final int currentNum,
			int recordsPerPage) {
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "id", id });
		parameters.add(new String[] { "currentPageNum", currentNum + "" });
		parameters.add(new String[] { "recordsPerPage", recordsPerPage + "" });

		new DaldevikTask(getActivity(), "http://app.service.example/app/mt/videoopus/search.do", true) {

			@Override
			public void doNOResult() {
				onVideoLoad();

				// 判断是否可以上拉加载更多
				if (vCurrentP >= vPageTotal) {
					lv_video.DisFooterView();
					lv_video.setEnablePullLoad(false);
				}
			}

			@Override
			public void CorrectResult(Object obj) {
				onVideoLoad();
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				// Blank content only stops the indicators; list, counters and footer stay as they
				// were.
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					// Page 1 means a refresh, so the list is replaced. Later pages are appended.
					JsonUtil util = new JsonUtil(result.getContent());

					try {
						String currentPageNum = util
								.getString("currentPageNum");
						String pageTotal = util
								.getString("pageTotal");

						// pageTotal is parsed before currentPageNum. If either parse or the list
						// mapping throws, the counters keep whatever was set before the failure
						// and the list is left as is, yet the footer check and adapter update
						// below still run.
						vPageTotal = Integer.parseInt(pageTotal);
						vCurrentP = Integer.parseInt(currentPageNum);
						List<Object> oblist = util.getList(
								"data", VideoMtEntity.class);
						if (currentNum == 1) {
							vList.clear();
						}
						
						if (oblist.size() > 0) {
							for (int i = 0; i < oblist.size(); i++) {
								VideoMtEntity oc = (VideoMtEntity) oblist.get(i);
								vList.add(oc);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 判断是否可以上拉加载更多
					if (vCurrentP >= vPageTotal) {
						lv_video.DisFooterView();
						lv_video.setEnablePullLoad(false);
					} else {
						lv_video.setPullLoadEnable(true);
					}
					// 设置给Adapter刷新
					videoAdapter.setList(vList);
				}
			}
		}.execute(parameters);
	}

	/**
	 * Same flow as getVideoData for courses, except the id goes under the "userid" key and rows
	 * are mapped to CollectCoursed and collected in subList.
	 */
	public void getSubject(String id, final int currentNum, int recordsPerPage) {
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "userid", id });
		parameters.add(new String[] { "currentPageNum", currentNum + "" });
		parameters.add(new String[] { "recordsPerPage", recordsPerPage + "" });

		new DaldevikTask(getActivity(), "http://app.service.example/app/cm/course/searchsometeachercourse.do", true) {

			@Override
			public void doNOResult() {
				onSubjectLoad();
				// 判断是否可以上拉加载更多
				if (sCurrentP >= sPageTotal) {
					lv_subject.DisFooterView();
					lv_subject.setEnablePullLoad(false);
				}
			}

			@Override
			public void CorrectResult(Object obj) {
				onSubjectLoad();
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());

					try {
						sPageTotal = Integer.parseInt(util.getString("pageTotal"));
						sCurrentP = Integer.parseInt(util.getString("currentPageNum"));
						List<Object> oblist = util.getList(
								"data", CollectCoursed.class);
						if (currentNum == 1) {
							subList.clear();
						}

						if (oblist.size() > 0) {
							for (int i = 0; i < oblist.size(); i++) {
								CollectCoursed oc = (CollectCoursed) oblist
										.get(i);
								subList.add(oc);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 判断是否可以上拉加载更多
					if (sCurrentP >= sPageTotal) {
						lv_subject.DisFooterView();
						lv_subject.setEnablePullLoad(false);
					} else {
						lv_subject.setPullLoadEnable(true);
					}
					// 设置给Adapter刷新
					courseAdapter.setList(subList);
				}
			}
		}.execute(parameters);
	}

	// 停止刷新
	public void onVideoLoad() {
		// Called first in every paging callback and in the listeners' no-id path, so both pull
		// indicators stop whether or not data came back.
		lv_video.stopRefresh();
		lv_video.stopLoadMore();
		lv_video.setRefreshTime("刚刚");
	}

	private void onSubjectLoad() {
		lv_subject.stopRefresh();
		lv_subject.stopLoadMore();
		lv_subject.setRefreshTime("刚刚");
	}

	public void showView() {
		// Passing null shows the empty video list without fetching and keeps the first-time flag,
		// so a later successful load still builds the list.
		setListView(null);
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		b.putSerializable("to_userinfo", info);
		switch (v.getId()) {
		// Settings opens without a loaded record; every other action below needs info with a
		// non-blank id, so taps before the user record arrives do nothing.
		case R.id.nav_right_img: // 「设置」
		case R.id.layout_right:
			SettingActivity.launch(getActivity());

			break;
		case R.id.layout_updateinfo:// 编辑资料
			if (info != null && !StringUtil.isNullWithTrim(info.getId())) {

				InfoUpdateActivity.launch(getActivity(), info);
			}
			break;

		case R.id.tv_course:
		case R.id.layout_course:// 课程
			if (info != null && !StringUtil.isNullWithTrim(info.getId())) {

				MySubjectActivity.launch(getActivity());
			}
			break;

		case R.id.tv_upload:
		case R.id.layout_upload: // 视频
			if (info != null && !StringUtil.isNullWithTrim(info.getId())) {
				// The upload screen is started with an explicit intent carrying a false
				// "is4UPloadVideo1Activity" flag rather than through a launch helper.
				Intent intent = new Intent(
						getActivity(), MyUploadActivity.class);
				intent.putExtra("is4UPloadVideo1Activity", false);
				startActivity(intent);
			}
			break;

		case R.id.tv_fans:
		case R.id.layout_fans:// 粉丝
			if (info != null && !StringUtil.isNullWithTrim(info.getId())) {
				MyFansActivity.launch(getActivity());
			}
			break;

		case R.id.tv_guanzhu:
		case R.id.layout_guanzhu:// 我的关注
			if (info != null && !StringUtil.isNullWithTrim(info.getId())) {
				MyfocusinfoActivity.launch(getActivity());
			}
			break;

		default:
			break;
		}
	}

}
