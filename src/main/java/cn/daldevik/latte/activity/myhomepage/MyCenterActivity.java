/*
 * Shows a user's profile page: it takes a user id from the launching intent, loads the profile
 * from the server, fills an inflated header with the user's details and picture, and attaches that
 * header to one of two pull-to-refresh lists. The profile category picks the list: categories L
 * and CP show a paged course list, and any other category or a failed load shows a video list.
 * Data flows from getData to setView and setListView, then to getVideoData or getSubject, and each
 * of those fills a list and passes it to its adapter. The pull listeners wait one second on
 * mHandler and then request page 1 or the next page.
 */
package cn.daldevik.latte.activity.myhomepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.SettingActivity;
import cn.daldevik.latte.activity.mycollect.CoursedAdapter;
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

/**
 * Handles taps on the header's counters, labels and navigation buttons through one onClick switch,
 * so a label and the layout around it lead to the same screen.
 */
public class MyCenterActivity extends Activity implements View.OnClickListener {
	/**
	 * Header widgets, all found in the inflated mycenter_top view and not in the activity's own
	 * layout.
	 */
	private TextView tv_qianming, tv_sex, tv_province, tv_city, tv_guanzhu,
			tv_fans, tv_name, tv_course ,tv_upload;
	private LinearLayout layout_fans, layout_guanzhu, layout_course,
			layout_upload, layout_back,
			layout_right, layout_updateinfo, layout_top ;
	private ImageButton nav_left_img, nav_right_img;

	/**
	 * Header inflated once in initView and added to whichever list setListView picks.
	 */
	private View view;
	private String id;// user id
	// Adapter
	private CenterVideoAdapter videoAdapter;
	private CoursedAdapter courseAdapter;
	// 视频列表 包括微课
	private XListView lv_video, lv_subject;
	/**
	 * Video pages gathered so far, cleared when page 1 arrives and appended to for later pages,
	 * then passed whole to videoAdapter.setList.
	 */
	public List<VideoMtEntity> vList = new ArrayList<VideoMtEntity>();
	// 分页相关
	private int vCurrentP, vPageTotal;
	private int sCurrentP, sPageTotal;

	/**
	 * Course pages gathered so far, handled like vList but for the course list and courseAdapter.
	 */
	private List<CollectCoursed> subList = new ArrayList<CollectCoursed>();
	private static final String USER_ID = "user_id";
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private UserInfo info;
	private Handler mHandler;
	/**
	 * Cleared by the first setListView call, so the header is added to a list and the listeners
	 * are set only once, even though getData runs from both onCreate and onStart.
	 */
	private boolean isFirstSetListView = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mycenter);
		imageLoader = ImageLoader.getInstance();
		configOptions();
		// Reads the id stored by launch under the same key; it may be null if the activity was
		// started some other way.
		id = getIntent().getStringExtra(USER_ID);
		mHandler = new Handler();
		initView();
		// On a first launch onStart follows at once and calls getData again, so two profile
		// requests go out; only the first one to reach setListView picks the list.
		getData(id);
	}



	@Override
	protected void onStart() {
		super.onStart();
		getData(id);
	}



	/**
	 * Image options for the video adapter: a placeholder for loading, empty and failed images,
	 * downsampling by a whole-number factor, memory and disc caching, and RGB_565 bitmaps, which
	 * use two bytes per pixel instead of four.
	 */
	private void configOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defeat_bg)
				.showImageForEmptyUri(R.drawable.defeat_bg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.drawable.defeat_bg).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void initView() {
		videoAdapter = new CenterVideoAdapter(this, imageLoader, options,
				new AnimateFirstDisplayListener());
		courseAdapter = new CoursedAdapter(this);
		lv_video = (XListView) findViewById(R.id.lv_video);
		lv_subject = (XListView) findViewById(R.id.lv_subject);

		LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the view becomes a list header in setListView and not
		// part of the activity layout.
		view = lif.inflate(R.layout.mycenter_top, null);
		tv_qianming = (TextView) view.findViewById(R.id.tv_qianming);
		tv_sex = (TextView) view.findViewById(R.id.tv_sex);
		tv_province = (TextView) view.findViewById(R.id.tv_province);
		tv_city = (TextView) view.findViewById(R.id.tv_city);

		layout_fans = (LinearLayout) view.findViewById(R.id.layout_fans);
		layout_guanzhu = (LinearLayout) view.findViewById(R.id.layout_guanzhu);
		layout_course = (LinearLayout) view.findViewById(R.id.layout_course);
		layout_upload = (LinearLayout) view.findViewById(R.id.layout_upload);

		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		nav_left_img = (ImageButton) view.findViewById(R.id.nav_left_img);

		layout_right = (LinearLayout) view.findViewById(R.id.layout_right);
		// Hides the right navigation area, so its settings link cannot be tapped while it stays
		// hidden.
		layout_right.setVisibility(View.GONE);
		nav_right_img = (ImageButton) view
				.findViewById(R.id.nav_right_img);
		layout_updateinfo = (LinearLayout) view
				.findViewById(R.id.layout_updateinfo);

		layout_top = (LinearLayout) view.findViewById(R.id.layout_top);

		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_fans = (TextView) view.findViewById(R.id.tv_fans);
		tv_guanzhu = (TextView) view.findViewById(R.id.tv_guanzhu);
		tv_course = (TextView) view.findViewById(R.id.tv_course);
		tv_upload = (TextView) view.findViewById(R.id.tv_upload);
		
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

	public void back(View v) {
		this.finish();
	}

	/**
	 * Requests the profile for the given id. An empty body, a parse failure or no result all go to
	 * showView, which sets up the video list without profile data.
	 */
	public void getData(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", id });
		new DaldevikTask(MyCenterActivity.this,
				"http://app.service.example/app/ci/userinfo/load.do", true) {

			@Override
			public void doNOResult() {
				showView();
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				String re = result.getContent();
				// A blank body counts as no result and goes the same way as doNOResult.
				if (StringUtil.isNullWithTrim(re)) {
					showView();
				} else {
					JsonUtil util;
					try {
						util = new JsonUtil(result.getContent());
						SLog.i("MyCenterActivity", "info 个人中心 ："+result.getContent());
						// Parses the whole JSON object into a UserInfo and keeps it in the info
						// field, which the click and pull handlers read later.
						info = (UserInfo) util.getObject(util.getJsonObject(),
								null, UserInfo.class);
						SLog.i("MyCenterActivity", "info : +  "+info);
						setView(info);
						setListView(info);
					} catch (Exception e) {
						e.printStackTrace();
						showView();
					}
				}

			}
		}.execute(parameters);

	}

	/**
	 * Loads the image at himg and sets it as the background of the given view. The ViewAware
	 * subclass only logs drawables given to setImageDrawableInto, so the header changes only when
	 * a decoded bitmap arrives through setImageBitmapInto.
	 */
	private void getTopDrawable(final View view, String himg) {
		ImageLoader
				.getInstance()
				.displayImage(himg, new ViewAware(view) {

					@SuppressWarnings("deprecation")
					@Override
					protected void setImageDrawableInto(Drawable drawable,
							View imageView) {
						SLog.v("MyCenterActvity",
								"setImageDrawableInto");
					}

					@SuppressWarnings("deprecation")
					@Override
					protected void setImageBitmapInto(Bitmap bitmap,
							View imageView) {
						SLog.v("MyCenterActvity",
								"setImageBitmapInto");
						// A BitmapDrawable built without Resources does no density scaling, so the
						// bitmap is drawn at its raw pixel size.
						imageView.setBackgroundDrawable(new BitmapDrawable(
								bitmap));
					}
				}, ImageLoaderSetting.optionsNotRound,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri,
									View failedView, FailReason failReason) {
								// fall back to the default image on the same view
								String himg = "http://img.service.example/logo/"
										+ "default.png";
								// This retries on the same view with the server's default logo. It
								// calls getTopDrawable again, unless the default image itself failed.
								if (!himg.equals(imageUri)) {
									// For example, if a user's own icon fails, this asks for the
									// default logo once; if the default logo then fails, imageUri
									// equals himg and the retries stop.
									getTopDrawable(view, himg);
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View loadedView, android.graphics.Bitmap loadedImage) {
								
							};
						}
						);
	}

	/**
	 * Fills the header from info and does nothing when info is null. Optional text fields are
	 * hidden when blank, while counts and name keep their earlier text when the new value is
	 * blank.
	 */
	public void setView(UserInfo info) {
		if (info != null) {
			String url = info.getIcon();
			if (StringUtil.empty(url)) {
				// A user with no icon gets the server's default logo path, so the header always
				// requests some image.
				url = "default.png";
			}
			String himg = "http://img.service.example/logo/" + url;
			getTopDrawable(layout_top, himg);

			SLog.i("MyCenterActivity", "info "+info);
			if (!StringUtil.isNullWithTrim(info.getPersonalized())) {
				tv_qianming.setVisibility(View.VISIBLE);
				tv_qianming.setText(info.getPersonalized());
			} else {
				tv_qianming.setVisibility(View.GONE);
			}
			if (!StringUtil.isNullWithTrim(info.getSex())) {
				tv_sex.setVisibility(View.VISIBLE);
				// Only F and M are mapped; any other value that is not blank leaves tv_sex visible
				// with whatever text it had before.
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

	/**
	 * Chooses a list once, using the profile category. L or CP shows the course list and loads
	 * page 1 of 10. G or CL shows the video list and loads page 1. Any other category, or a null
	 * info from showView, shows an empty video list with the header.
	 */
	private void setListView(UserInfo info) {
		if(isFirstSetListView){
			isFirstSetListView = false;
			String category = null ;
			// A non-null category implies info is non-null, so the info.getId() calls in both
			// branches cannot hit a null info.
			if(info != null && !StringUtil.isNullWithTrim(info.getCategory())){
				category = info.getCategory();
			}
			if (category !=  null && ("L".equals(category) || "CP"
				.equals(category))) {
			lv_video.setVisibility(View.GONE);
			lv_subject.setVisibility(View.VISIBLE);
			// Adding the header before setAdapter keeps it working on older Android versions,
			// which reject addHeaderView after an adapter is set.
			lv_subject.addHeaderView(view);
			lv_subject.setAdapter(courseAdapter);
			lv_subject.setXListViewListener(subXListListener);
			getSubject(info.getId(), 1, 10);
		} else {
			lv_subject.setVisibility(View.GONE);
			lv_video.setVisibility(View.VISIBLE);
			lv_video.addHeaderView(view);
			lv_video.setAdapter(videoAdapter);
			lv_video.setXListViewListener(vXListListener);
			if(category != null && ("G".equals(category) || "CL".equals(category)))
				getVideoData(info.getId(), 1, 10);
		  }
		}
	}

	// （视频）分页刷新
	public XListView.IXListViewListener vXListListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Each pull waits one second on the main-thread handler before it requests page 1.
			// Without a loaded id it only stops the spinner, so the list does not stay stuck in
			// the refreshing state.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (info != null
							&& !StringUtil
									.isNullWithTrim(info.getId()))
						getVideoData(info.getId(), 1, 10);
					else
						onVideoLoad();
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (info != null
							&& !StringUtil
									.isNullWithTrim(info.getId()))
						getVideoData(info.getId(), vCurrentP + 1, 10);
					else
						onVideoLoad();
				}
			}, 1000);
		}
	};

	// （微课）分页刷新
	public XListView.IXListViewListener subXListListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (info != null
							&& !StringUtil
									.isNullWithTrim(info.getId()))
						getSubject(info.getId(), 1, 10);
					else
						onSubjectLoad();
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (info != null
							&& !StringUtil
									.isNullWithTrim(info.getId()))
						getSubject(info.getId(), sCurrentP + 1, 10);
					else
						onSubjectLoad();
				}
			}, 1000);
		}
	};

	/**
	 * Requests one page of the user's videos. Page and size are sent as decimal strings, and
	 * currentNum is final so the callback can tell a page-1 refresh from an append.
	 */
	public void getVideoData(String id, final int currentNum,
			int recordsPerPage) {
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "id", id });
		parameters.add(new String[] { "currentPageNum",
				new StringBuilder(String.valueOf(currentNum)).toString() });
		parameters.add(new String[] { "recordsPerPage",
				new StringBuilder(String.valueOf(recordsPerPage)).toString() });
		new DaldevikTask(MyCenterActivity.this, "http://app.service.example/app/mt/videoopus/search.do",
				true) {

			@Override
			public void doNOResult() {
				// Stops the refresh and load-more spinners before anything else, so they end even
				// when parsing fails. With nothing loaded yet both counters are 0, so 0 >= 0 turns
				// paging off.
				onVideoLoad();
				if (vCurrentP >= vPageTotal) {
					lv_video.DisFooterView();
					lv_video.setEnablePullLoad(false);
				}
			}

			@Override
			public void CorrectResult(Object obj) {
				onVideoLoad();
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String currentPageNum = util
								.getString("currentPageNum");
						String pageTotal = util.getString("pageTotal");
						// pageTotal is parsed before currentPageNum, so if the second parse
						// throws, vPageTotal is already new while vCurrentP keeps its old value
						// for the check below.
						vPageTotal = Integer.parseInt(pageTotal);
						vCurrentP = Integer.parseInt(currentPageNum);
						List<Object> oblist = util.getList("data",
								VideoMtEntity.class);
						// Page 1 replaces the list so a refresh drops old rows; any other page is
						// appended.
						if (currentNum == 1) {
							vList.clear();
						}
						if (oblist.size() > 0) {
							for (int i = 0; i < oblist.size(); i++) {
								VideoMtEntity oc = (VideoMtEntity) oblist
										.get(i);
								vList.add(oc);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// For example, currentPageNum 2 of pageTotal 3 keeps pull-up loading on, while
					// 3 of 3 hides the footer and turns it off.
					if (vCurrentP >= vPageTotal) {
						lv_video.DisFooterView();
						lv_video.setEnablePullLoad(false);
					} else {
						lv_video.setPullLoadEnable(true);
					}
					// Runs even after a parse failure, so the adapter gets the list as it stood
					// before the failed page.
					videoAdapter.setList(vList);
				}
			}
		}.execute(parameters);
	}

	/**
	 * Same paging flow as getVideoData but for courses, sending the id as userid to the course
	 * search and keeping its state in sCurrentP, sPageTotal and subList.
	 */
	public void getSubject(String id, final int currentNum,
			int recordsPerPage) {
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "userid", id });
		parameters.add(new String[] { "currentPageNum",
				new StringBuilder(String.valueOf(currentNum)).toString() });
		parameters.add(new String[] { "recordsPerPage",
				new StringBuilder(String.valueOf(recordsPerPage)).toString() });
		new DaldevikTask(MyCenterActivity.this, "http://app.service.example/app/cm/course/searchsometeachercourse.do",
				true) {

			@Override
			public void doNOResult() {
				onSubjectLoad();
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
						List<Object> oblist = util.getList("data",
								CollectCoursed.class);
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

					// For example, page 1 of a pageTotal of 1 hides the footer at once, so a user
					// with a single page of courses is never offered load-more.
					if (sCurrentP >= sPageTotal) {
						lv_subject.DisFooterView();
						lv_subject.setEnablePullLoad(false);
					} else {
						lv_subject.setPullLoadEnable(true);
					}
					courseAdapter.setList(subList);
				}
			}
		}.execute(parameters);
	}

	/**
	 * Ends both pull states on the video list and sets the shown refresh time to the literal "刚刚";
	 * it is called on every response path and when a pull has no id to use.
	 */
	public void onVideoLoad() {
		lv_video.stopRefresh();
		lv_video.stopLoadMore();
		lv_video.setRefreshTime("刚刚");
	}

	private void onSubjectLoad() {
		lv_subject.stopRefresh();
		lv_subject.stopLoadMore();
		lv_subject.setRefreshTime("刚刚");
	}

	/**
	 * Fallback for a missing or unreadable profile: it sets up the default video list with no
	 * data, and it does nothing if a list was already chosen.
	 */
	public void showView() {
		setListView(null);
	}

	/**
	 * Starts this screen for a user id, stored under USER_ID where onCreate reads it.
	 */
	public static void launch(Context context, String id) {
		Intent intent = new Intent(context, MyCenterActivity.class);
		intent.putExtra(USER_ID, id);
		context.startActivity(intent);
		return;
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
        b.putSerializable("to_userinfo", info);
		switch (v.getId()) {
		case R.id.nav_left_img:
		case R.id.layout_back:
			this.finish();
			break;
		case R.id.nav_right_img:
		case R.id.layout_right:
			SettingActivity.launch(this);
			break;
		case R.id.layout_updateinfo:
			// Taps before a profile with an id has loaded are ignored here and in the cases below,
			// so the next screens never receive a missing user.
			if(info == null || StringUtil.isNullWithTrim(info.getId())){
				return;
			}
			InfoUpdateActivity.launch(this, info);
			break;
		case R.id.tv_course:
		case R.id.layout_course:
			if(info == null || StringUtil.isNullWithTrim(info.getId())){
				return;
			}
			MySubjectActivity.launch(this);
			break;
		case R.id.tv_upload:
		case R.id.layout_upload:
			if(info == null || StringUtil.isNullWithTrim(info.getId())){
				return;
			}
			Intent intent = new Intent(this, MyUploadActivity.class);
			// Tells MyUploadActivity through this extra that it was opened from the profile and
			// not from the upload flow.
			intent.putExtra("is4UPloadVideo1Activity", false);
			startActivity(intent);
			break;
		case R.id.tv_fans:
		case R.id.layout_fans:
			if(info == null || StringUtil.isNullWithTrim(info.getId())){
				return;
			}
			MyFansActivity.launch(this);
			break;
		case R.id.tv_guanzhu:
		case R.id.layout_guanzhu:
			if(info == null || StringUtil.isNullWithTrim(info.getId())){
				return;
			}
			MyfocusinfoActivity.launch(this);
			break;
		}
	}
}
