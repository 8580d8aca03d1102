/*
 * Builds the home course tab: a swipe-to-refresh page with an auto-advancing advert carousel, four
 * recorded-course slots and four live-course slots. onCreateView wires the views and starts
 * getData, which posts to the course home endpoint with the shared cookie store. The response is
 * parsed into aList, olist, rlist and oplist, and course icon names are turned into either remote
 * URLs or local disk-cache file paths. setView then fills the fixed slots, and setViewPager
 * rebuilds the carousel and its dots. A single-thread scheduler advances currentItem, and mHandler
 * applies it to the pager; pull-to-refresh re-runs the same fetch after a two-second delay.
 */
package cn.daldevik.latte.fragment.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.EventWebActivity;
import cn.daldevik.latte.activity.MainActivity;
import cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivity;
import cn.daldevik.latte.activity.mysubject.found.FoundWebActivity;
import cn.daldevik.latte.activity.mysubject.found.FoundWebGroupActivity;
import cn.daldevik.latte.activity.mysubject.onetoone.OneDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.opencl.OpDetailNoBuyActivity;
import cn.daldevik.latte.activity.mysubject.recorded.ReDetailNoBuyActivity;
import cn.daldevik.latte.entity.OneToOne;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.fragment.home.mycourse.OpenClActivity;
import cn.daldevik.latte.fragment.home.mycourse.RecordActivity;
import cn.daldevik.latte.model.AdvertisementModel;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.utils.AnimateFirstDisplayListener;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.ztitlehelper.AsyncImageLoader;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the course tab; it handles its own slot clicks and the swipe-refresh callback.
 * Course data lives in the list fields and is replaced wholesale on every successful fetch.
 */
@SuppressLint("NewApi")
public class FragmentCourse extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Clickable containers for the four recorded-course slots. Slot n opens rlist entry n-1 when
	 * that entry exists.
	 */
	private RelativeLayout rl_record_start_1,rl_record_start_2,rl_record_start_3,rl_record_start_4;
	/**
	 * Clickable containers for the four live-course slots, mapped by index to oplist in the same
	 * way.
	 */
	private RelativeLayout rl_opencl_start_1,rl_opencl_start_2,rl_opencl_start_3,rl_opencl_start_4;
	/**
	 * Shows the lesson-count text of each recorded slot; it is only set when the course has a
	 * non-blank lesson count.
	 */
	private TextView    tv_record_1,tv_record_2,tv_record_3,tv_record_4;
	private ImageView   iv_record_img_1,iv_record_img_2,iv_record_img_3,iv_record_img_4;
	private ImageView   iv_opencl_img_1,iv_opencl_img_2,iv_opencl_img_3,iv_opencl_img_4;
	private TextView    tv_record_title_1,tv_record_title_2,tv_record_title_3,tv_record_title_4;
	private TextView	tv_opencl_title_1,tv_opencl_title_2,tv_opencl_title_3,tv_opencl_title_4;
	private TextView    tv_record_name_1,tv_record_name_2,tv_record_name_3,tv_record_name_4;
	private TextView	tv_opencl_name_1,tv_opencl_name_2,tv_opencl_name_3,tv_opencl_name_4;

	/**
	 * Headers that open the full live-course list (public_layout) and the full recorded-course
	 * list (audio_layout).
	 */
	private RelativeLayout public_layout,audio_layout;

	/**
	 * Parsed from the o2ocourses array; it is filled on each fetch but no slot on this page
	 * displays it.
	 */
	private List<OneToOne> olist = new ArrayList<OneToOne>();
	/**
	 * Parsed from the videocourses array; it backs the recorded slots and their clicks.
	 */
	private List<OpenCl> rlist       = new ArrayList<OpenCl>();
	/**
	 * Parsed from the livecourses array; it backs the live slots and their clicks.
	 */
	private List<OpenCl> oplist   = new ArrayList<OpenCl>();
	/**
	 * Carousel adverts from the slider array. The adapter count, the dots and the auto-scroll task
	 * all read this field, so it must be replaced before setViewPager runs.
	 */
	private List<AdvertisementModel> aList = new ArrayList<AdvertisementModel>();
	private DisplayImageOptions options;
	/**
	 * Message code that mHandler1 waits for to end a pull-to-refresh.
	 */
	private static final int REFRESH_COMPLETE = 0X110;
	private SwipeRefreshLayout mSwipeLayout;
	AsyncImageLoader asyncImageLoader;
	Bitmap defaultbmp;
	LayoutInflater inflate;
	private ViewPager mViewPager;
	private ViewPagerAdapter adapter;
	private ArrayList<ImageView> images;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before getData so that the slot views exist when the response fills
		// them.
		final View view = inflater.inflate(R.layout.home_mainf_kecheng, container, false);
		configOptions();
		initView(view);
		// getData only sends the request. ll_vp_point and mViewPager are looked up below, before
		// the response reaches setViewPager, which depends on both.
		getData();
		inflate = getLayoutInflater(savedInstanceState);
		ll_vp_point = (LinearLayout) view.findViewById(R.id.ll_vp_point);
		mViewPager = ( ViewPager) view.findViewById(R.id.vp_guanggao);
		return view;
	}

	/**
	 * Drives carousel auto-scroll. It stays null until the first advert list is bound, and it is
	 * replaced rather than restarted because a shut-down executor cannot be reused.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Does nothing before the first fetch has created the scheduler. When the page is hidden,
		// scrolling stops; when it is shown again, a new scheduler starts with the same 2 s
		// initial delay and 3 s gap.
		if (scheduledExecutorService != null) {
			if(!isVisibleToUser){
				scheduledExecutorService.shutdownNow();
			}else{
				scheduledExecutorService.shutdownNow();
				scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
				scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 2, 3, TimeUnit.SECONDS);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the scroll ticks and removes queued page-change messages, so setCurrentItem is not
		// called on a pager that has been torn down.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
			scheduledExecutorService = null;
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Binds every slot view and click listener, and adjusts how far the user must pull before a
	 * refresh fires.
	 */
	public void initView(final View view){
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
		ViewTreeObserver vto = mSwipeLayout.getViewTreeObserver(); 
		// Waits for the first layout, because the parent's height is only known after measuring.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 	       
			@Override 
			public void onGlobalLayout() {
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				// Trigger distance is the smaller of 60% of the parent height and 320 dp. For
				// example, a 1000 px parent at density 3 gives min(600, 960) = 600 px.
				Float mDistanceToTriggerSync=Math.min(((View) mSwipeLayout.getParent()).getHeight() * 0.6f,320*metrics.density);
				try {  
					// SwipeRefreshLayout has no public setter for this distance, so the private
					// field is written by reflection. If the field is missing, the exception is
					// printed and the default distance stays.
					Field field = SwipeRefreshLayout.class.getDeclaredField("mDistanceToTriggerSync");  
					field.setAccessible(true);  
					field.setFloat(mSwipeLayout, mDistanceToTriggerSync);  
				} catch (Exception e) {  
					e.printStackTrace();  
				} 
				// The listener removes itself after its first run so the distance is set only
				// once. The removal method was renamed in Jelly Bean, hence the version branch.
				ViewTreeObserver obs = mSwipeLayout.getViewTreeObserver();    
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
					obs.removeOnGlobalLayoutListener(this);  
				} else {  
					obs.removeGlobalOnLayoutListener(this);  
				}   
			} 

		});
		mSwipeLayout.setOnRefreshListener(this); 
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,  
				android.R.color.holo_green_light,  
				android.R.color.holo_orange_light,  
				android.R.color.holo_blue_bright  
		); 

		rl_record_start_1 = (RelativeLayout) view.findViewById(R.id.rl_record_start_1);
		rl_record_start_2 = (RelativeLayout) view.findViewById(R.id.rl_record_start_2);
		rl_record_start_3 = (RelativeLayout) view.findViewById(R.id.rl_record_start_3);
		rl_record_start_4 = (RelativeLayout) view.findViewById(R.id.rl_record_start_4);

		rl_record_start_1.setOnClickListener(this);
		rl_record_start_2.setOnClickListener(this);
		rl_record_start_3.setOnClickListener(this);
		rl_record_start_4.setOnClickListener(this);

		rl_opencl_start_1 = (RelativeLayout) view.findViewById(R.id.rl_opencl_start_1);
		rl_opencl_start_2 = (RelativeLayout) view.findViewById(R.id.rl_opencl_start_2);
		rl_opencl_start_3 = (RelativeLayout) view.findViewById(R.id.rl_opencl_start_3);
		rl_opencl_start_4 = (RelativeLayout) view.findViewById(R.id.rl_opencl_start_4);

		rl_opencl_start_1.setOnClickListener(this);
		rl_opencl_start_2.setOnClickListener(this);
		rl_opencl_start_3.setOnClickListener(this);
		rl_opencl_start_4.setOnClickListener(this);

		tv_record_1 = (TextView) view.findViewById(R.id.tv_record_1);
		tv_record_2 = (TextView) view.findViewById(R.id.tv_record_2);
		tv_record_3 = (TextView) view.findViewById(R.id.tv_record_3);
		tv_record_4 = (TextView) view.findViewById(R.id.tv_record_4);

		iv_record_img_1 = (ImageView) view.findViewById(R.id.iv_record_img_1);
		iv_record_img_2 = (ImageView) view.findViewById(R.id.iv_record_img_2);
		iv_record_img_3 = (ImageView) view.findViewById(R.id.iv_record_img_3);
		iv_record_img_4 = (ImageView) view.findViewById(R.id.iv_record_img_4);

		iv_opencl_img_1 = (ImageView) view.findViewById(R.id.iv_opencl_img_1);
		iv_opencl_img_2 = (ImageView) view.findViewById(R.id.iv_opencl_img_2);
		iv_opencl_img_3 = (ImageView) view.findViewById(R.id.iv_opencl_img_3);
		iv_opencl_img_4 = (ImageView) view.findViewById(R.id.iv_opencl_img_4);

		tv_record_title_1 = (TextView) view.findViewById(R.id.tv_record_title_1);
		tv_record_title_2 = (TextView) view.findViewById(R.id.tv_record_title_2);
		tv_record_title_3 = (TextView) view.findViewById(R.id.tv_record_title_3);
		tv_record_title_4 = (TextView) view.findViewById(R.id.tv_record_title_4);

		tv_opencl_title_1 = (TextView) view.findViewById(R.id.tv_opencl_title_1);
		tv_opencl_title_2 = (TextView) view.findViewById(R.id.tv_opencl_title_2);
		tv_opencl_title_3 = (TextView) view.findViewById(R.id.tv_opencl_title_3);
		tv_opencl_title_4 = (TextView) view.findViewById(R.id.tv_opencl_title_4);

		tv_record_name_1 = (TextView) view.findViewById(R.id.tv_record_name_1);
		tv_record_name_2 = (TextView) view.findViewById(R.id.tv_record_name_2);
		tv_record_name_3 = (TextView) view.findViewById(R.id.tv_record_name_3);
		tv_record_name_4 = (TextView) view.findViewById(R.id.tv_record_name_4);

		tv_opencl_name_1 = (TextView) view.findViewById(R.id.tv_opencl_name_1);
		tv_opencl_name_2 = (TextView) view.findViewById(R.id.tv_opencl_name_2);
		tv_opencl_name_3 = (TextView) view.findViewById(R.id.tv_opencl_name_3);
		tv_opencl_name_4 = (TextView) view.findViewById(R.id.tv_opencl_name_4);

		public_layout   = (RelativeLayout) view.findViewById(R.id.public_layout);
		public_layout.setOnClickListener(this);
		audio_layout    = (RelativeLayout) view.findViewById(R.id.audio_layout);
		audio_layout.setOnClickListener(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v) {

		// Slot clicks check both the list size and a non-blank id. A slot with no data, or whose
		// course has a blank id, therefore does nothing instead of throwing.
		switch(v.getId()){
		case R.id.audio_layout:        //录播课程
			RecordActivity.launch(getActivity());
			break;
		case R.id.rl_record_start_1:    //录播课程1
			if(rlist.size()>0 && !StringUtil.isNullWithTrim(rlist.get(0).getId())){
				ReDetailNoBuyActivity.launch(getActivity(), rlist.get(0).getId());
			}
			break;
		case R.id.rl_record_start_2:    //录播课程2
			if(rlist.size()>1 && !StringUtil.isNullWithTrim(rlist.get(1).getId())){
				ReDetailNoBuyActivity.launch(getActivity(), rlist.get(1).getId());
			}
			break;
		case R.id.rl_record_start_3:    //录播课程3
			if(rlist.size()>2&& !StringUtil.isNullWithTrim(rlist.get(2).getId())){
				ReDetailNoBuyActivity.launch(getActivity(), rlist.get(2).getId());
			}
			break;
		case R.id.rl_record_start_4:     //录播课程4
			if(rlist.size()>3&& !StringUtil.isNullWithTrim(rlist.get(3).getId())){
				ReDetailNoBuyActivity.launch(getActivity(), rlist.get(3).getId());
			}
			break;
		case R.id.public_layout:    //公开课 	
			OpenClActivity.launch(getActivity());
			break;
		case R.id.rl_opencl_start_1:    //公开课1	
			if(oplist.size()>0 && !StringUtil.isNullWithTrim(oplist.get(0).getId())){
				OpDetailNoBuyActivity.launch(getActivity(), oplist.get(0).getId());
			}
			break;
		case R.id.rl_opencl_start_2:     //公开课2
			if(oplist.size()>1&& !StringUtil.isNullWithTrim(oplist.get(1).getId())){
				OpDetailNoBuyActivity.launch(getActivity(), oplist.get(1).getId());
			}
			break;
		case R.id.rl_opencl_start_3:     //公开课3
			if(oplist.size()>2 && !StringUtil.isNullWithTrim(oplist.get(2).getId())){
				OpDetailNoBuyActivity.launch(getActivity(), oplist.get(2).getId());
			}
			break;
		case R.id.rl_opencl_start_4:    //公开课4
			if(oplist.size()>3 && !StringUtil.isNullWithTrim(oplist.get(3).getId())){
				OpDetailNoBuyActivity.launch(getActivity(), oplist.get(3).getId());
			}
			break;
		}

	}

	/**
	 * Fetch runs only when a cookie store already exists; otherwise the page keeps whatever it
	 * last showed.
	 */
	public void getData(){
		if(null!=MyCookieStore.cookieStore){
			HttpUtils http = new HttpUtils();
			http.configCookieStore(MyCookieStore.cookieStore);
			http.send(
					HttpRequest.HttpMethod.POST,
					"http://app.course-portal.example/app/cm/course/home.do",null,new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String str = arg0.result;
							// Uses the raw response body as a preference key. If no refresh was
							// requested and this exact body was saved before, icons are taken from
							// the disk cache as file paths. Otherwise icons are remote URLs, the
							// body is saved, and the refresh flag is cleared.
							if(!FTApplication.isStartComing && !"no".equals(FTApplication.sp2.getString(str, "no"))){
								if(!StringUtil.isNullWithTrim(str)){
									JsonUtil util = new JsonUtil(str);
									try {
										getData4Json(util,FTApplication.isStartComing);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}else{
								if(!StringUtil.isNullWithTrim(str)){
									JsonUtil util = new JsonUtil(str);
									try {
										getData4Json(util,true);
										FTApplication.sp2.edit().putString(str, str).commit();
										FTApplication.isStartComing = false;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						}
						private void getData4Json(JsonUtil util, boolean isStartComing)throws Exception{
							List<Object> otolist = util.getList("o2ocourses", OneToOne.class);
							List<Object> videolist = util.getList("videocourses", OpenCl.class);
							List<Object> livelist = util.getList("livecourses", OpenCl.class);

							List<Object> adList = util.getList("slider",AdvertisementModel.class);
							// aList gets a new instance while the other three lists are cleared in
							// place. Either way, data from an earlier fetch does not remain.
							aList = new ArrayList<AdvertisementModel>();
							olist.clear();
							rlist.clear();
							oplist.clear();
					    	if(adList.size()>0){
					    		for(int i=0;i<adList.size();i++){
									AdvertisementModel ot=(AdvertisementModel) adList.get(i);
									if(!isStartComing){
										ot.setRecommendIcon("file://"+ImageLoader.getInstance().getDiskCache().get("http://static.course-portal.example/advert/"+ot.getRecommendIcon()).getPath());
									}else{
										ot.setRecommendIcon("http://static.course-portal.example/advert/"+ot.getRecommendIcon());
									}
									aList.add(ot);
					    		}
					    	}
							if(otolist.size()>0){
								for(int i=0;i<otolist.size();i++){
									OneToOne ot=(OneToOne) otolist.get(i);
									if(!isStartComing){
										ot.setCourseIcon("file://"+ImageLoader.getInstance().getDiskCache().get("http://dss.course-portal.example/occover/"+ot.getCourseIcon()).getPath());
									}else{
										ot.setCourseIcon("http://dss.course-portal.example/occover/"+ot.getCourseIcon());
									}
									olist.add(ot);
								}
							}

							if(videolist.size()>0){
								for(int i=0;i<videolist.size();i++){
									OpenCl re=(OpenCl) videolist.get(i);
									if(!isStartComing){
										re.setCourseIcon("file://"+ImageLoader.getInstance().getDiskCache().get("http://dss.course-portal.example/vccover/"+re.getCourseIcon()).getPath());
									}else{
										re.setCourseIcon("http://dss.course-portal.example/vccover/"+re.getCourseIcon());
									}
									rlist.add(re);
								}
							}

							if(livelist.size()>0){
								for(int i=0;i<livelist.size();i++){
									OpenCl op=(OpenCl) livelist.get(i);
									if(!isStartComing){
										op.setCourseIcon("file://"+ImageLoader.getInstance().getDiskCache().get("http://dss.course-portal.example/lccover/"+op.getCourseIcon()).getPath());
									}else{
										op.setCourseIcon("http://dss.course-portal.example/lccover/"+op.getCourseIcon());
									}
									oplist.add(op);
								}
							}

							setView();
							setViewPager();
						}

					})
					;
		}

	}

	/**
	 * Fills up to four recorded slots from rlist and up to four live slots from oplist, in list
	 * order. Slots beyond a list's size keep whatever they showed before, and a blank icon leaves
	 * the image view unchanged. For example, with 2 recorded courses only slots 1 and 2 are
	 * written.
	 */
	public void setView(){

		if(rlist.size()>=1){
			if(!StringUtil.isNullWithTrim(rlist.get(0).getLessonCount())){
				// The prefix text is followed by the lesson count exactly as received.
				tv_record_1.setText("更新至"+rlist.get(0).getLessonCount());
			}
			tv_record_title_1.setText(rlist.get(0).getCourseName());
			tv_record_name_1.setText(rlist.get(0).getLecturerName());
			if (!StringUtil.isNullWithTrim(rlist.get(0).getCourseIcon())) {
				ImageLoader.getInstance().displayImage(rlist.get(0).getCourseIcon(), iv_record_img_1, options, new AnimateFirstDisplayListener());
			}
		}
		if(rlist.size()>=2){
			if(!StringUtil.isNullWithTrim(rlist.get(1).getLessonCount())){
				tv_record_2.setText("更新至"+rlist.get(1).getLessonCount());
			}
			tv_record_title_2.setText(rlist.get(1).getCourseName());
			tv_record_name_2.setText(rlist.get(1).getLecturerName());
			if (!StringUtil.isNullWithTrim(rlist.get(1).getCourseIcon())) {
				ImageLoader.getInstance().displayImage(rlist.get(1).getCourseIcon(), iv_record_img_2, options, new AnimateFirstDisplayListener());
			}
		}
		if(rlist.size()>=3){
			if(!StringUtil.isNullWithTrim(rlist.get(2).getLessonCount())){
				tv_record_3.setText("更新至"+rlist.get(2).getLessonCount());
			}
			tv_record_title_3.setText(rlist.get(2).getCourseName());
			tv_record_name_3.setText(rlist.get(2).getLecturerName());
			if (!StringUtil.isNullWithTrim(rlist.get(2).getCourseIcon())) {
				ImageLoader.getInstance().displayImage(rlist.get(2).getCourseIcon(), iv_record_img_3, options, new AnimateFirstDisplayListener());
			}
		}

		if(rlist.size()>=4){

			if(!StringUtil.isNullWithTrim(rlist.get(3).getLessonCount())){
				tv_record_4.setText("更新至"+rlist.get(3).getLessonCount());
			}

			tv_record_title_4.setText(rlist.get(3).getCourseName());
			tv_record_name_4.setText(rlist.get(3).getLecturerName());
			if (!StringUtil.isNullWithTrim(rlist.get(3).getCourseIcon())) {
				ImageLoader.getInstance().displayImage(rlist.get(3).getCourseIcon(), iv_record_img_4, options, new AnimateFirstDisplayListener());
			}

		}

		if(oplist.size()>=1){
			tv_opencl_title_1.setText(oplist.get(0).getCourseName());
			tv_opencl_name_1.setText(oplist.get(0).getLecturerName());
			if (!StringUtil.isNullWithTrim(oplist.get(0).getCourseIcon())) {
				ImageLoader.getInstance().displayImage(oplist.get(0).getCourseIcon(), iv_opencl_img_1, options, new AnimateFirstDisplayListener());
			}
		}

		if(oplist.size()>=2){
			tv_opencl_title_2.setText(oplist.get(1).getCourseName());
			tv_opencl_name_2.setText(oplist.get(1).getLecturerName());
			if (!StringUtil.isNullWithTrim(oplist.get(1).getCourseIcon())) {
				ImageLoader.getInstance().displayImage(oplist.get(1).getCourseIcon(), iv_opencl_img_2, options, new AnimateFirstDisplayListener());
			}
		}

		if(oplist.size()>=3){
			tv_opencl_title_3.setText(oplist.get(2).getCourseName());
			tv_opencl_name_3.setText(oplist.get(2).getLecturerName());
			if (!StringUtil.isNullWithTrim(oplist.get(2).getCourseIcon())) {
				ImageLoader.getInstance().displayImage(oplist.get(2).getCourseIcon(), iv_opencl_img_3, options, new AnimateFirstDisplayListener());
			}
		}

		if(oplist.size()>=4){
			tv_opencl_title_4.setText(oplist.get(3).getCourseName());
			tv_opencl_name_4.setText(oplist.get(3).getLecturerName());
			if (!StringUtil.isNullWithTrim(oplist.get(3).getCourseIcon())) {
				ImageLoader.getInstance().displayImage(oplist.get(3).getCourseIcon(), iv_opencl_img_4, options, new AnimateFirstDisplayListener());
			}
		}

	}
	/**
	 * Index of the carousel page to show next. The scroll task advances it on the executor thread,
	 * and the page listener sets it on user swipes.
	 */
	private int currentItem;
	/**
	 * Runs on the looper it was created with and moves the pager to currentItem whenever the
	 * scroll task sends a message.
	 */
	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			mViewPager.setAnimationCacheEnabled(false);
			mViewPager.setCurrentItem(currentItem);
		}
	};
	/**
	 * Holds one dot view per advert; the dot at the selected page index is the only one enabled.
	 */
	LinearLayout ll_vp_point;
	/**
	 * Re-binds the carousel after each fetch: the page listener moves the enabled dot, then
	 * getDatas builds the dots and adapter and restarts auto-scroll.
	 */
	public void setViewPager(){
		asyncImageLoader = new AsyncImageLoader(getActivity());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Disables the previous dot before enabling the new one. oldPosition and
				// currentItem are then set, so the next auto-scroll tick continues from a page the
				// user swiped to.
				ll_vp_point.getChildAt(oldPosition).setEnabled(false);
				ll_vp_point.getChildAt(position).setEnabled(true);
				oldPosition = position;
				currentItem = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageScrollStateChanged(int state) {

			 
			}
		});
        getDatas();
	}
	/**
	 * One auto-scroll tick. It advances currentItem modulo the advert count and wraps at the end;
	 * for example, with 3 adverts and currentItem 2 the result is (2+1)%3 = 0. With no adverts it
	 * returns without posting.
	 */
	private class ViewPagerTask implements Runnable {
		 
	    @Override
	    public void run() {
	        int size = aList.size();
	        if (size == 0) {
	            return;
	        }
	        currentItem = (currentItem + 1) % size;
	        // The page is not changed on this thread; the message hands it to mHandler.
	        mHandler.obtainMessage().sendToTarget(); 
	    }
	}
	/**
	 * Builds one dot per advert, installs a new adapter over aList and restarts the scroll
	 * scheduler. It then passes the pager to MainActivity.sm.addIgnoredView.
	 */
	private void getDatas() {
		SLog.e("star",rlist.toString());
		SLog.e("star",olist.toString());
		SLog.e("star","aList "+aList.size());
        images = new ArrayList<ImageView>();

		for (int i = 0; i < aList.size(); i++) {
			ImageView item = new ImageView(getActivity());
			images.add(item);
		}
		initDots();

        adapter = new ViewPagerAdapter();
        mViewPager.setAdapter(adapter);
        vpChangeTask();
        MainActivity.sm.addIgnoredView(mViewPager);
    }

	/**
	 * Removes the old dots and resets oldPosition to 0 so it matches the newly enabled first dot.
	 * Each dot is a 10×10 px view with an 8 px left margin, disabled by default.
	 */
	private void initDots() {
		ll_vp_point.removeAllViews();
		oldPosition = 0;
		SLog.e("star","imageInfosShow "+aList.size());
		for (int i = 0; i < aList.size(); i++) {
            ImageView iv_image = (ImageView) inflate.inflate(R.layout.item_dots, null);
			iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
			iv_image.setTag(aList.get(i));
			View view = new View(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			params.leftMargin = 8;
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.point_bg);
			view.setEnabled(false);
			ll_vp_point.addView(view);
		}
		ll_vp_point.getChildAt(0).setEnabled(true);
		 
	}
	
	 
    /**
     * Any running scheduler is shut down first, so only one scroll task runs at a time. The first
     * tick comes after 2 s, and each later tick 3 s after the previous one finishes.
     */
    private void vpChangeTask() {
 		if(scheduledExecutorService!=null){
			scheduledExecutorService.shutdownNow();
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 2, 3, TimeUnit.SECONDS);
	}

	/**
	 * Index of the currently enabled dot; the page listener reads it to turn that dot off.
	 */
	private int oldPosition = 0;
    /**
     * Pages come straight from aList. Each page is a new ImageView whose click routes on the
     * advert's linkingOut code.
     */
    private class ViewPagerAdapter extends PagerAdapter{
 

	        @Override
	        public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public int getCount() {
				return aList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// A page's key object is the ImageView itself, so the comparison is by identity
				// with the view returned from instantiateItem.
				return view.equals(object);
			}
		 
			@Override
			public Object instantiateItem(View view, int position) {
            final AdvertisementModel item = aList.get(position);
            ImageView imageView = new ImageView(getActivity());
            String imgUrl = item.getRecommendIcon();
            
			WindowManager wm = (WindowManager) getActivity().getSystemService(
					Context.WINDOW_SERVICE);
			// Page height is screen width / 5 * 9 in integer arithmetic. For example, width 1080
			// gives 216 * 9 = 1944 px, and width 1082 gives the same 1944 because 1082/5 truncates
			// to 216.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(wm
					.getDefaultDisplay().getWidth(), wm.getDefaultDisplay()
					.getWidth()
					/ 5 * 9));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(imgUrl, imageView, options, new AnimateFirstDisplayListener());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// "C" opens the in-app web page, or the group web page when the link contains
					// competitionId=7. "Y" opens the link in an external viewer with ACTION_VIEW.
					// "N" opens the in-app web page. "L" opens a native screen chosen from the
					// recommendSet JSON. For "C" and "N", an empty link does nothing.
					if("C".equals(item.getLinkingOut())){
						if(item.getRecommendHref()!=null && !"".equals(item.getRecommendHref())){
							if(item.getRecommendHref().contains("competitionId=7")){
								FoundWebGroupActivity.launch(getActivity(), item.getRecommendHref(), item.getRecommendName());
							}else{
								EventWebActivity.launcher(getActivity(), "", item.getRecommendHref(),item.getRecommendName());
							}

						}
					}else if("Y".equals(item.getLinkingOut())){
						Intent intent = new Intent();
					    intent.setAction("android.intent.action.VIEW");
					    Uri content_url = Uri.parse(item.getRecommendHref());
					    intent.setData(content_url);
					    startActivity(intent);
					}else if("N".equals(item.getLinkingOut())){
						if(item.getRecommendHref()!=null && !"".equals(item.getRecommendHref())){
							EventWebActivity.launcher(getActivity(), "", item.getRecommendHref(), item.getRecommendName());
						}
					}else if("L".equals(item.getLinkingOut())){

						SLog.e("star", "courseCategory : "+item.getRecommendSet());
						String courseCategory = "", pageEnums = "";
						// If recommendSet does not parse, both values stay empty and no branch
						// below matches, so the click does nothing. optString also yields an empty
						// string for absent keys.
						try {
							JSONObject joRecommendSet = new JSONObject(item.getRecommendSet());
							courseCategory = joRecommendSet.optString("courseCategory");
							pageEnums = joRecommendSet.optString("pageEnums");
						} catch (JSONException e) {
						}
						if("DISCOVER_MT_DETAIL".equals(pageEnums)){
							FoundDetailPlayActivity.launch(getActivity(),item.getRecommendId()+"");
						}else if("COURSE_DETAIL".equals(pageEnums)){
							// For COURSE_DETAIL, the course category picks the detail screen: R
							// for recorded, L for live, O for one-to-one. Any other value opens
							// nothing.
							if("R".equals(courseCategory)){
								ReDetailNoBuyActivity.launch(getActivity(),item.getRecommendId()+"");
							}else if("L".equals(courseCategory)){
								OpDetailNoBuyActivity.launch(getActivity(),item.getRecommendId()+"");
							}else if("O".equals(courseCategory)){
								OneDetailNoBuyActivity.launch(getActivity(),item.getRecommendId()+"");
							}
						}else if("VEDIO_COURSE_LIST".equals(pageEnums)){
							RecordActivity.launch(getActivity());
						}else if("LIVE_COURSE_LIST".equals(pageEnums)){
							OpenClActivity.launch(getActivity());
						}else if("DISCOVER_MT_LIST".equals(pageEnums)){
							FoundWebActivity.launch(getActivity(), item.getRecommendHref(), item.getRecommendName());
						}
					}
				}
			});
            ((ViewPager) view).addView(imageView, 0);
            return imageView;
        }

    }

	/**
	 * All three placeholder states use the same drawable. IN_SAMPLE_INT downsamples by integer
	 * factors, and RGB_565 stores 2 bytes per pixel instead of 4, which roughly halves bitmap
	 * memory.
	 */
	private void configOptions() {
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defeat_bg) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.defeat_bg) // 设置图片Uri为空或是错误的时候显示的图片
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)		
		.showImageOnFail(R.drawable.defeat_bg) // 设置图片加载/解码过程中错误时候显示的图片	
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过的DisplayImageOption对象
	}

	/**
	 * Returns null for a null drawable. Any Drawable that is not a BitmapDrawable makes the cast
	 * throw ClassCastException.
	 */
	public Bitmap drawToBmp(Drawable d){
		Bitmap bitmap=null;
		if(d!=null){
			BitmapDrawable bd=(BitmapDrawable) d;
			bitmap=bd.getBitmap();
		}

		return bitmap;

	}

	public void setBG(ImageView imageview,Drawable d){
		// API 16 is where setBackground was added; older versions use the earlier
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			 imageview.setBackgroundDrawable(d);
		}else{
			 imageview.setBackground(d);
		}
	}

	/**
	 * 检测网络存在状态
	 */
	public boolean checkConnection() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the info is null, and the method reports false.
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 判断当前网络是否为wifi网络
	 */
	public boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Decides on the type name string; a null active network counts as not Wi-Fi.
		if (activeNetInfo != null
				&& activeNetInfo.getTypeName().equals("WIFI")) {
			return true;
		}
		return false;
	}

	@Override
	public void onRefresh() { 
		// The fetch starts only after a 2 s delay, handled through mHandler1. The spinner stays
		// visible until that message runs.
		mHandler1.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
	}


	/**
	 * Sets the refresh flag before getData, so the response takes the branch that uses remote icon
	 * URLs and saves the body. It then hides the spinner right away, without waiting for the
	 * response.
	 */
	private Handler mHandler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				FTApplication.isStartComing = true;
				getData();

				mSwipeLayout.setRefreshing(false);
				break;
			}
		};
	};


}
