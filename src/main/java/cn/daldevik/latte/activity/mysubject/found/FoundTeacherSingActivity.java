/*
 * Shows a teacher's singing video with its mentor details and two recommended courses, and plays
 * the video in an embedded view with its own play/pause button and seek bar. onCreate starts two
 * network tasks whose callbacks fill the views; the play button moves between play, pause and stop
 * through playFlag and pauseFlag, and a polling thread moves the seek bar while playFlag holds.
 * Two accelerometer listeners share stretch_flag and sensor_flag to switch portrait and landscape,
 * and the handler receives their angles plus the five-second timer that hides the controls.
 */
package cn.daldevik.latte.activity.mysubject.found;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.mysubject.recorded.ReDetailNoBuyActivity;
import cn.daldevik.latte.entity.TeacherSingCourseEntity;
import cn.daldevik.latte.entity.TeacherSingEntity;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.KeyConstants;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.VideoView2;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的页面--发现--老师唱歌(详情及播放)
 *
 */
@NavigationConfig(isShow = false, titleId = R.string.kecheng_detail)
@SuppressLint("HandlerLeak")
public class FoundTeacherSingActivity extends BaseActivity implements
		OnClickListener, OnSeekBarChangeListener, OnCompletionListener {

	/** 全屏，非全屏标志 **/
	private boolean stretch_flag = true;
	/**
	 * True when the second listener last saw the device held upright, false when turned to
	 * landscape; stretch_flag instead tracks the orientation last requested. Auto-rotation posts
	 * only while the two differ.
	 */
	private boolean sensor_flag = true;

	/** 播放区域，控制区域，导航栏 **/
	private RelativeLayout play_area;
	private LinearLayout ll_playcontroller;
	private TextView nav_tv_title;

	/** 视频播放进度条 ，视频播放控制栏 **/
	private SeekBar sb_progress;
	private ImageButton mLeftIcon;

	/** ImageView **/
	private ImageView iv_stretch, iv_recordcourse_start;

	/** 播放器 **/
	private MediaController mediaco;
	private VideoView2 sf_play;

	private String mVideoUrl = null;

	/** 定义播放标志 **/
	private volatile boolean playFlag = false;
	/**
	 * With playFlag this gives three states: playing (playFlag), paused (pauseFlag) and stopped or
	 * never started (both false), which the play button's onClick branch reads.
	 */
	private boolean pauseFlag = false;

	/** 存储主页面传递过来的termid **/
	private String termId;

	private TeacherSingEntity tVideoEntity;

	/** 获取屏幕的宽和高 以及播放视频的宽高 **/
	private int screenWidth, screenHeight, play_width, play_height;

	/**
	 * Holds only the most recent hide countdown, so a new one can cancel the old.
	 */
	private Timer mTimer;

	/** 讲师信息 **/
	private ImageView iv_user_head;
	private TextView tv_user_name, tv_user_dec, tv_user_work;

	/** 推荐区域左边 **/
	private RelativeLayout rl_recommend_start_1;
	private ImageView iv_recommend_img_1;
	private TextView tv_recommend_title_1;
	private String recommendId1;

	/** 推荐区域右边 **/
	private RelativeLayout rl_recommend_start_2;
	private ImageView iv_recommend_img_2;
	private TextView tv_recommend_title_2;
	private String recommendId2;

	private ImageView iv_video_img;

	/**
	 * 重力感应
	 **/
	private SensorManager sm;
	private Sensor sensor;
	private OrientationSensorListener listener;

	private SensorManager sm1;
	private Sensor sensor1;
	private OrientationSensorListener2 listener1;

	/**
	 * Runs on the thread that built the activity, so sensor and timer threads hand view changes
	 * over here. Message 888 carries an angle in arg1 from OrientationSensorListener; message 999
	 * comes from the hide timer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 888:

				int orientation = msg.arg1;
				// Only two bands act: 226 to 314 degrees requests landscape, 316 to 359 or 1 to 44
				// requests portrait. The other bands, exact boundaries such as 0 or 225, and the
				// unknown value -1 change nothing.
				if (orientation > 45 && orientation < 135) {

				} else if (orientation > 135 && orientation < 225) {

				} else if (orientation > 225 && orientation < 315) {

					// Setting both flags equal stops OrientationSensorListener from posting until the device turns the other way.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					sensor_flag = false;
					stretch_flag = false;

				} else if (orientation > 315 && orientation < 360 || orientation > 0 && orientation < 45) {

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					sensor_flag = true;
					stretch_flag = true;

				}
				// Runs for every angle message, even one that changed no orientation, so the
				// controls vanish during playback whenever auto-rotation reports.
				hideControView();
				break;
				case 999:
					hideControView();
					break;
			}

		}
	};

	/**
	 * 延迟隐藏操作布局
	 */
	private void waitHideControView() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(999);
			}
		};
		// Cancelling the earlier Timer keeps one countdown alive, so repeated taps restart the
		// five seconds instead of stacking hides.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(task, 5 * 1000);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 初始化参数 **/
		termId = getIntent().getStringExtra(KeyConstants.TEACHER_TERMID);
		/** 初始化布局控件 **/
		initView();
		/** 初始化屏幕参数：获取长和宽 **/
		init();

		// 注册重力感应器
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

		// A second listener on the same accelerometer. It only tracks the physical orientation
		// into sensor_flag and is unregistered in onPause.
		sm1 = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener1 = new OrientationSensorListener2(handler);
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
		// Both requests start after initView, because their callbacks write into the views it
		// looked up.
		getVideoData(termId);
		getRecommendVideoData();
	}

	public void initView() {
		setContentView(R.layout.found_teacher_sing);
		// 播放区域
		play_area = (RelativeLayout) findViewById(R.id.play_area);
		/** 播放区域的控制事件 **/
		play_area.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Each finger-down toggles the control bar; returning true consumes the whole
					// gesture.
					if (ll_playcontroller.getVisibility() == View.VISIBLE) {
						hideControView();
					} else {
						showControView();
					}
					break;
				}
				return true;
			}
		});
		// 播放控制区域 （底部播放操作区域）
		ll_playcontroller = (LinearLayout) findViewById(R.id.ll_playcontroller);
		// 150 of 255 makes the bar background about 59 percent opaque.
		ll_playcontroller.getBackground().setAlpha(150);
		// 拉伸
		iv_stretch = (ImageView) findViewById(R.id.iv_stretch);
		iv_stretch.setOnClickListener(this);
		// 视频播放开始或暂停
		iv_recordcourse_start = (ImageView) findViewById(R.id.iv_recordcourse_start
		);
		iv_recordcourse_start.setOnClickListener(this);
		// 视频播放放映区域
		iv_video_img = (ImageView) findViewById(R.id.iv_video_img);
		sf_play = (VideoView2) findViewById(R.id.sf_play);
		// 视频播放完毕后事件监听器
		sf_play.setOnCompletionListener(this);
		// 构造一个MediaControler控制条
		mediaco = new MediaController(this);
		// 视频播放进度条
		sb_progress = (SeekBar) findViewById(R.id.sb_progress);
		// 视频播放进度条方法
		sb_progress.setOnSeekBarChangeListener(this);
		mLeftIcon = (ImageButton) findViewById(R.id.private_nav_left_img);
		mLeftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		nav_tv_title = (TextView) findViewById(R.id.private_nav_title_tv);
		// 用户信息
		iv_user_head = (ImageView) findViewById(R.id.iv_user_info_head);
		tv_user_name = (TextView) findViewById(R.id.tv_user_info_name);
		tv_user_dec = (TextView) findViewById(R.id.tv_user_dec);
		tv_user_work = (TextView) findViewById(R.id.tv_user_work);
		// 推荐区域左边
		rl_recommend_start_1 = (RelativeLayout) findViewById(R.id.rl_recommend_start_1);
		rl_recommend_start_1.setOnClickListener(this);
		iv_recommend_img_1 = (ImageView) findViewById(R.id.iv_recommend_img_1);
		tv_recommend_title_1 = (TextView) findViewById(R.id.tv_recommend_title_1);
		// 推荐区域右边
		rl_recommend_start_2 = (RelativeLayout) findViewById(R.id.rl_recommend_start_2);
		rl_recommend_start_2.setOnClickListener(this);
		iv_recommend_img_2 = (ImageView) findViewById(R.id.iv_recommend_img_2);
		tv_recommend_title_2 = (TextView) findViewById(R.id.tv_recommend_title_2);
	}

	private void init() {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		play_width = screenWidth;
		// Keeps a 16:9 box across the full width: a 1080-pixel width gives 1080 / 16 * 9 = 607.5,
		// truncated to 607.
		play_height = (int) ((screenWidth / 16.0f) * 9);

		// Must follow initView, since it resizes play_area and sf_play.
		screenOrientation();

		// 保持屏幕常亮
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	/**
	 * 控制布局显示
	 */
	private void showControView() {
		ll_playcontroller.setVisibility(View.VISIBLE);
		nav_tv_title.setVisibility(View.VISIBLE);
		mLeftIcon.setVisibility(View.VISIBLE);
		// The bar stays up while paused or stopped; only playback starts the hide countdown.
		if(playFlag)
		{
			waitHideControView();
		}
	}

	/**
	 * 控制布局隐藏
	 */
	private void hideControView() {
		// Hiding is skipped when not playing, which keeps the button reachable to resume.
		if(playFlag)
		{
			ll_playcontroller.setVisibility(View.GONE);
			nav_tv_title.setVisibility(View.GONE);
			mLeftIcon.setVisibility(View.GONE);
		}
	}

	public void onBackPressed()
	{
			finish();
	}

	/**
	 * 获取推荐视频数据
	 */
	public void getRecommendVideoData()
	{
		DaldevikTask ft = new DaldevikTask(this, "http://app.school.example/app/ct/cvc/cvcmusiccomment/loadrecommend.do", true)
		{

			@Override
			public void doNOResult()
			{
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					Log.d("sso", result.getContent());
					JsonUtil util = new JsonUtil();
					try {
						List<Object> videoList = util.getArrayList(result.getContent(),TeacherSingCourseEntity.class);
						if (videoList != null) {
							setRecommendVideoData(videoList);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		ft.execute();
	}

	/**
	 * 设置推荐视频数据
	 */
	public void setRecommendVideoData(List<Object> olList)
	{
		// Only the first two entries are shown and the rest ignored; an empty list leaves both ids
		// null, so the recommendation clicks do nothing.
		if (olList.size() >= 1) {
			TeacherSingCourseEntity videoEntity = (TeacherSingCourseEntity) olList.get(0);

			// 推荐课程ID
			recommendId1 = videoEntity.getRecommendId();
			// 推荐图片
			String icon = videoEntity.getRecommendIcon();
			ImageLoader.getInstance().displayImage(icon, iv_recommend_img_1, ImageLoaderSetting.options_yuepu);
			if(!StringUtil.isNullWithTrim(videoEntity.getRecommendName())) {
				tv_recommend_title_1.setText(videoEntity.getRecommendName());
			}
		}

		if (olList.size() >= 2) {
			TeacherSingCourseEntity videoEntity = (TeacherSingCourseEntity) olList.get(1);

			// 推荐课程ID
			recommendId2 = videoEntity.getRecommendId();
			// 推荐图片
			String icon = videoEntity.getRecommendIcon();
			ImageLoader.getInstance().displayImage(icon, iv_recommend_img_2, ImageLoaderSetting.options_yuepu);
			if(!StringUtil.isNullWithTrim(videoEntity.getRecommendName())) {
				tv_recommend_title_2.setText(videoEntity.getRecommendName());
			}
		}
	}

	/**
	 * 获取视频数据
	 */
	public void getVideoData(String termId) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		// The single request parameter is a name/value pair holding the termId passed in through
		// launch.
		parameters.add(new String[] { "termId", termId });
		DaldevikTask ft = new DaldevikTask(this, "http://app.school.example/app/ct/cvc/cvcmusiccomment/loadbytermid.do", true) {

			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {

					JsonUtil util = new JsonUtil(result.getContent());
					Log.d("sso", result.getContent());
					try {
						// The response is read as one object; on a parse failure the exception is
						// printed and the views keep their layout defaults.
						tVideoEntity = (TeacherSingEntity) util.getObject(util.getJsonObject(), null, TeacherSingEntity.class);
						if (tVideoEntity != null) {
							setVideoData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		};
		ft.execute(parameters);
	}

	/**
	 * 设置视频数据
	 */
	public void setVideoData() {
		String videoImg = tVideoEntity.getVideoCover();
		// Until the cover loads, or when it is absent, iv_video_img keeps whatever the layout
		// gives it.
		if (videoImg != null) {
			ImageLoader.getInstance().displayImage(videoImg, iv_video_img, ImageLoaderSetting.options_yuepu);
		}
		try {
			// 讲师头像
			String icon = URLDecoder.decode( tVideoEntity.getMentorIcon(),"UTF-8");
			ImageLoader.getInstance().displayImage(icon, iv_user_head, ImageLoaderSetting.options_yc, ImageLoaderSetting.Animate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each text is set only when non-blank, so empty server fields leave the layout text in
		// place.
		if(!StringUtil.isNullWithTrim(tVideoEntity.getSpecialSkill())) {
			tv_user_dec.setText(tVideoEntity.getSpecialSkill());
		}
		if(!StringUtil.isNullWithTrim(tVideoEntity.getIntroduce())) {
			tv_user_work.setText(tVideoEntity.getIntroduce());
		}
		if(!StringUtil.isNullWithTrim(tVideoEntity.getMentor())) {
			tv_user_name.setText(tVideoEntity.getMentor());
		}
		if(!StringUtil.isNullWithTrim(tVideoEntity.getVideoTitle())) {
			nav_tv_title.setText(tVideoEntity.getVideoTitle());
		}
	}

	/**
	 * 视频在线播放
	 */
	public void videoPlay(String videoUrl) {
		sf_play.setVideoPath(videoUrl);
		// The MediaController is attached but kept invisible; the layout's own button and seek bar
		// are the visible controls.
		mediaco.setVisibility(View.INVISIBLE);
		mediaco.setMediaPlayer(sf_play);
		mediaco.show();
		sf_play.setMediaController(mediaco);
		sf_play.requestFocus();
		videoStart();
	}

	/**
	 * 视频开始播放
	 */
	public void videoStart() {
		sf_play.setVisibility(View.VISIBLE);
		iv_video_img.setVisibility(View.INVISIBLE);
		// 开始播放视频
		sf_play.start();
		// Must be set before progress(), whose thread loops only while playFlag is true; otherwise
		// it would exit at once.
		playFlag = true;
		pauseFlag = false;
		iv_recordcourse_start.setImageResource(R.drawable.recordcourse_stop);
		progress();
		showControView();
	}

	/**
	 * 视频暂停播放
	 */
	public void videoPause() {
		// 暂停视频
		sf_play.pause();
		playFlag = false;
		pauseFlag = true;
		iv_recordcourse_start.setImageResource(R.drawable.recordcourse_start_new);
	}

	/**
	 * 视频停止播放
	 */
	public void videoStop() {
		// Swaps back to the cover image and clears both flags, so the next play-button tap reloads
		// the video path through videoPlay.
		sf_play.setVisibility(View.INVISIBLE);
		iv_video_img.setVisibility(View.VISIBLE);
		// 停止视频
		sf_play.stopPlayback();
		playFlag = false;
		pauseFlag = false;
		iv_recordcourse_start.setImageResource(R.drawable.recordcourse_start_new);
		sb_progress.setProgress(0);
		showControView();
	}

	/**
	 * 设置当前进度
	 */
	private void progress() {
		new Thread() {
			public void run() {
				try {
					// Stops on its own once videoPause or videoStop clear playFlag, which is why
					// that field is volatile. It polls about every 10 ms.
					while (playFlag) {
						if (playFlag) {
							int currentPosition = sf_play.getCurrentPosition();
							int max = sf_play.getDuration();
							int position = 0;
							// A zero duration, as before the video is prepared, leaves the bar at
							// 0. Otherwise 30000 ms into a 120000 ms video gives 3000000 / 120000
							// = 25; the int product holds for positions up to about 21 million ms.
							if (max != 0) {
								position = (currentPosition * 100) / max;
							}
							sb_progress.setProgress(position);
						}
						sleep(10);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 视频播放进度条事件监听器 （当进度改变的时候）
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromUser) {
	}

	/**
	 * 视频播放进度条事件监听器 （当开始滚动的时候）
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * 视频播放进度条事件监听器 （当停止滚动的时候）
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// Converts the 0 to 100 bar back to milliseconds in double arithmetic: progress 25 of a
		// 120000 ms video seeks to 30000.
		sf_play.seekTo((int) ((double) progress * sf_play.getDuration() / 100));
	}

	/**
	 * 视频播放结束事件监听器
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Ends in the stopped state, so the next tap replays from the start rather than resuming.
		videoStop();
		ToastMaster.popTextToast(this, "播放结束");
	}

	/**
	 * 屏幕方向变化
	 */
	private void screenOrientation() {

		SLog.v("LivePlayActivity", "screenOrientation screenWidth  " + screenWidth);
		SLog.v("LivePlayActivity", "screenOrientation screenHeight  " + screenHeight);

		// Portrait uses the 16:9 size from init and shows the full-screen icon.
		if (isScreenPortrait()) {
			RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) play_area.getLayoutParams();
			LayoutParams.width = play_width;
			LayoutParams.height = play_height;
			play_area.setLayoutParams(LayoutParams);

			sf_play.setViewSize(play_width, play_height);

			iv_stretch.setBackgroundResource(R.drawable.full_screen);
		} else {
			RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) play_area.getLayoutParams();
			// Landscape swaps the dimensions read in init: their height becomes the width and
			// their width the height.
			LayoutParams.width = screenHeight;
			LayoutParams.height = screenWidth;
			play_area.setLayoutParams(LayoutParams);

			sf_play.setViewSize(screenHeight, screenWidth);

			iv_stretch.setBackgroundResource(R.drawable.stretch);

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// This callback arrives only when the activity handles rotation itself; it re-sizes the
		// play area for the newly requested orientation.
		screenOrientation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SLog.v("LivePlayActivity", "onPause()");
		// Both listeners are removed here. onResume registers them again.
		sm.unregisterListener(listener);
		sm1.unregisterListener(listener1);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {

		super.onStop();
		SLog.v("LivePlayActivity", "onStop()");

		// 暂停视频
		if (this.playFlag) {
			// Pausing instead of stopping sets pauseFlag, so a tap after returning resumes at the
			// same position.
			this.videoPause();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		SLog.v("LivePlayActivity", "onResume()");

		// Re-adds the listeners that onPause removed; the null checks cover a resume with no
		// sensor manager set up.
		if (sm != null)
			sm.registerListener(listener, sensor,
				SensorManager.SENSOR_DELAY_UI);// 重新尝试加载listener
		if (sm1 != null)
			sm1.registerListener(listener1, sensor1,
				SensorManager.SENSOR_DELAY_UI);

	}

	@Override
	protected void onDestroy() {
		SLog.v("LivePlayActivity", "onDestroy()");
		// 回收重力感应器资源
		videoStop();
		// videoStop above also clears playFlag, ending the progress thread; the sensor listeners
		// and hide timer are released here.
		if (sm != null)
			sm.unregisterListener(listener);

		if (sm1 != null)
			sm1.unregisterListener(listener1);

		if (mTimer != null)
			mTimer.cancel();

		super.onDestroy();
	}

	/**
	 * 实体键盘退出事件
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// Only the key-down of BACK is routed to onBack and consumed; its key-up and every other
		// key go to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBack();
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 拉伸
		case R.id.iv_stretch:
			// A manual toggle removes the auto-rotate listener; OrientationSensorListener2 adds it
			// back once the device's physical orientation matches the one chosen here.
			sm.unregisterListener(listener);
			if (isScreenPortrait()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				stretch_flag = false;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				stretch_flag = true;

			}

			break;
		// 视频开始或暂停或重新播放
		case R.id.iv_recordcourse_start:
			// Playing pauses, paused resumes without reloading, and stopped or never started loads
			// the video from the fetched details.
			if (playFlag) {
				videoPause();
			} else if (pauseFlag) {
				videoStart();
			} else {
				// tVideoEntity stays null until the detail request has parsed, so an early tap
				// only shows a toast.
				if (tVideoEntity == null) {
					ToastMaster.popTextToast(FoundTeacherSingActivity.this, "视频信息无效");
					return;
				}
				mVideoUrl = tVideoEntity.getVideoCode();
				videoPlay(mVideoUrl);
			}
			break;
		case R.id.rl_recommend_start_1:
			// The ids are null until the recommendation request fills them, making early clicks
			// no-ops.
			if(recommendId1 != null) {
				ReDetailNoBuyActivity.launch(this, recommendId1);
			}
			break;
		case R.id.rl_recommend_start_2:
			if(recommendId2 != null) {
				ReDetailNoBuyActivity.launch(this, recommendId2);
			}
			break;
		}
	}

	/**
	 * 横竖判断
	 */
	private boolean isScreenPortrait() {
		// Reads the orientation last requested, not the sensor; any value other than PORTRAIT,
		// including one never set, counts as landscape.
		return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * 返回
	 */
	private void onBack() {

		// In landscape, back only returns to portrait and stops auto-rotation; in portrait it
		// pauses playback and closes the screen.
		if (!isScreenPortrait()) {
			sm.unregisterListener(listener);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			stretch_flag = true;
		} else {
			// 停止视频
			this.videoPause();
			finish();
		}
	}

	public class OrientationSensorListener2 implements SensorEventListener {
		public static final int ORIENTATION_UNKNOWN = -1;

		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		public OrientationSensorListener2(Handler RotateHandler) {

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;
			// Indexes 0, 1 and 2 of event.values are the x, y and z acceleration, negated before
			// the angle is taken.
			float X = -values[_DATA_X];
			float Y = -values[_DATA_Y];
			float Z = -values[_DATA_Z];
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the z
			// value
			if (magnitude * 4 >= Z * Z) {

				// 1.单位是度 2.这是加速也传感器的角度计算 不是指南针
				float OneEightyOverPi = 57.29577957855f;
				// Example: a device turned on its side reads x = 9.8, y = 0, so X = -9.8, Y = 0;
				// atan2(0, -9.8) is 180 degrees, 90 - 180 = -90, normalized to 270. A nearly flat
				// device fails the magnitude test and stays at -1.
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				orientation = 90 - (int) Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}
			// Uses the same bands as the handler: 270 sets sensor_flag false, and an upright
			// reading near 6 degrees sets it true. Other angles and -1 leave it unchanged.
			if (orientation > 225 && orientation < 315) {
				sensor_flag = false;
			} else if (orientation > 315 && orientation < 360 || orientation > 0 && orientation < 45) {
				sensor_flag = true;
			}

			// Runs on every reading, so whenever the physical and requested orientations agree the
			// auto-rotate listener is registered again.
			if (stretch_flag == sensor_flag) {
				sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

			}

		}
	}

	public class OrientationSensorListener implements SensorEventListener {
		public static final int ORIENTATION_UNKNOWN = -1;

		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		public OrientationSensorListener(Handler RotateHandler) {
			rotateHandler = RotateHandler;
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {

			// Posts only while the device and the requested orientation disagree, which keeps the
			// handler from requesting the same orientation again.
			if (sensor_flag != stretch_flag) {

				float[] values = event.values;
				int orientation = ORIENTATION_UNKNOWN;
				float X = -values[_DATA_X];
				float Y = -values[_DATA_Y];
				float Z = -values[_DATA_Z];
				float magnitude = X * X + Y * Y;
				// Don't trust the angle if the magnitude is small compared to
				// the z value
				if (magnitude * 4 >= Z * Z) {
					// 1.单位是度 2.这是加速也传感器的角度计算 不是指南针
					float OneEightyOverPi = 57.29577957855f;
					float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
					orientation = 90 - (int) Math.round(angle);

					// normalize to 0 - 359 range
					while (orientation >= 360) {
						orientation -= 360;
					}
					while (orientation < 0) {
						orientation += 360;
					}

				}

				if (rotateHandler != null) {
					// The angle, or -1 when unknown, travels in arg1 of message 888.
					rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
				}

			}

		}

		private Handler rotateHandler;
	}

	public static final String KEY_VIDEO_ID = "key_video_id";
	public static final String PLAY_DETAIL_FRAGMENT_TAG = "PlayDetailFragment";
	public static final String PLAY_INTERACTION_FRAGMENT_TAG = "PlayInteractionFragment";

	public static void launch(Context context, String termId) {
		// The termId extra is what onCreate reads and sends to the detail request; a missing extra
		// gives a null termId.
		Intent i = new Intent(context, FoundTeacherSingActivity.class);
		i.putExtra(KeyConstants.TEACHER_TERMID, termId);
		context.startActivity(i);
	}
}
