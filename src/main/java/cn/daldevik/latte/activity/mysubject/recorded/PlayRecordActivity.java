/*
 * Plays one lesson of a course as an HLS stream, with a play/pause button, a seek bar, a
 * full-screen mode switched by a button or by tilting the device, a metronome dialog, and tabs
 * that switch between a detail fragment and a lesson-list fragment. onCreate reads the course and
 * flags from the launching intent, builds the views, registers a screen broadcast receiver and two
 * accelerometer listeners, then fetches the lesson list and loads the lesson chosen in launch. A
 * background thread posts the playback percentage to the main-thread handler, which also applies
 * orientation messages from the gated sensor listener. The flags stretch_flag, sensor_flag and
 * record_flag are shared by the UI callbacks, both sensor listeners and that thread. When a lesson
 * finishes, it is recorded as watched in shared preferences and the next lesson is opened through
 * the static launch method, which sets the static lesson index first.
 */
package cn.daldevik.latte.activity.mysubject.recorded;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.CustView;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.MetronomeDialog;
import cn.daldevik.latte.widget.VideoView1;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放界面
 */
@SuppressLint("CutPasteId")
@NavigationConfig(isShow = false, titleId = R.string.kecheng_detail)
public class PlayRecordActivity extends BaseActivity implements
		OnClickListener, OnSeekBarChangeListener,
		OnCompletionListener {
	/**
	 * 是否为竖屏（未全屏）状态
	 */
	private boolean stretch_flag = true;
	/**
	 * 是否在播放
	 */
	private boolean record_flag = true;
	/**
	 * 重力感应是否为竖屏
	 */
	private boolean sensor_flag = true;
	/**
	 * 开始/停止
	 */
	private ImageView iv_recordcourse_start;
	/**
	 * Intent extra key under which launch stores the course and onCreate reads it back.
	 */
	private static final String FROM_OPENCL = "from_opencl";
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static Context instance;
	private ImageView iv_stretch;
	private LinearLayout bottom_layout;
	private TextView tv_detail;
	private TextView tv_period;
	private TextView tv_ps;
	private RelativeLayout play_area;
	private RelativeLayout layout_top;
	/**
	 * sm drives the gated listener, and sm1 drives listener1, which is always active while the
	 * activity is resumed.
	 */
	private SensorManager sm;
	private SensorManager sm1;
	private Sensor sensor;
	private Sensor sensor1;
	protected static ViewGroup mLayout;
	private CustView cv_metronome;
	private PopupWindow pop;
	private LinearLayout popup_view;
	private boolean isRegisterReceiver = false;
	private FragmentPeriod fragment_002;
	/**
	 * Lesson list from the response's "items" array; onCompletion compares its length with the
	 * next index, so it must be loaded before a lesson finishes.
	 */
	private JSONArray periodArray;
	/**
	 * Id of the lesson being played; play_video builds both the stream folder and the file name
	 * from it.
	 */
	private String period_id;
	/**
	 * Read from the intent, cleared on restart and passed on unchanged to the next lesson's
	 * launch.
	 */
	private boolean noFirst;
	/**
	 * 0 selects the recorded-course lesson endpoint and 1 the live-course endpoint; any other
	 * value leaves the request URL empty.
	 */
	private int isWhat;
	private ImageButton mLeftIcon;
	private MediaController mediaco;

	/**
	 * The activity must be started through launch, because op and the static choose_period are
	 * read here and op.getId() is called before anything else checks it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		op = (OpenCl) getIntent().getSerializableExtra(FROM_OPENCL);
		isWhat = getIntent().getIntExtra("isWhat", 0);
		isCanPlay_ZB = getIntent().getBooleanExtra("isCanPlay_ZB", false);
		noFirst = getIntent().getBooleanExtra("noFirst", false);
		isPlaying_re = false;
		FTApplication.isFS = true;
		instance = this;
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// These are taken once, as the portrait sizes; in full screen screenOrientation uses
		// screenHeight as the width and screenWidth as the height.
		screenWidth = display.getWidth(); // deprecated
		screenHeight = display.getHeight(); // deprecated

		setContentView(R.layout.record_play);

		// One controller is shared by every play_video call and is reattached each time.
		mediaco = new MediaController(this);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		registerMessageReceiver();

		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// This listener only reports angles while sensor_flag and stretch_flag disagree; it sends
		// them to the handler as message 888.
		listener = new OrientationSensorListener(handler);
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

		sm1 = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// This listener is never gated; it keeps sensor_flag following the tilt while the
		// activity is not paused.
		listener1 = new OrientationSensorListener2(handler);
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
		// choose_period indexes the lesson list returned by the request, and the chosen lesson is
		// played once the request answers.
		getData(op.getId(), choose_period);

		myTimer = new Timer();
	}

	@Override
	protected void onPause() {
		// Both orientation listeners are paused and registered again in onResume.
		sm1.unregisterListener(listener1);
		sm.unregisterListener(listener);
		super.onPause();
	}

	@Override
	protected void onResume() {
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
		super.onResume();
	}

	/**
	 * Pausing here also clears record_flag, so the progress thread stops posting positions until
	 * playback resumes.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		stop_video();
		iv_recordcourse_start.setImageResource(R.drawable.recordcourse_start_new);
		record_flag = false;
		if (mMetroDialog != null) {
			mMetroDialog.pause();
		}
	}

	/**
	 * The metronome dialog is restarted, but the video stays paused until the start button is
	 * pressed again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		iv_recordcourse_start.setImageResource(R.drawable.recordcourse_start_new);
		record_flag = false;
		noFirst = false;
		if (mMetroDialog != null) {
			mMetroDialog.restart();
		}
	}

	/**
	 * isRegisterReceiver lets onDestroy unregister the receiver at most once.
	 */
	public void registerMessageReceiver() {
		mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
		isRegisterReceiver = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF); // 关掉屏幕
		filter.addAction(Intent.ACTION_SCREEN_ON); // 点亮屏幕
		registerReceiver(mScreenBroadcastReceiver, filter);
	}

	/**
	 * Sends the course id to the endpoint chosen by isWhat and, when the request answers, plays
	 * the lesson at index period; the returned value is whatever period_id holds when execute
	 * returns.
	 */
	public String getData(String id, int period) {
		List<String[]> params1 = new ArrayList<String[]>(1);
		params1.add(new String[] { "id", id });
		String url1 = "";
		if (isWhat == 0) {
			url1 = "http://app.example/app/cm/mycourse/loadvideocourselesson.do";
		} else if (isWhat == 1) {
			url1 = "http://app.example/app/cm/mycourse/loadlivecourselesson.do";
		}
		/* 创建有返回值的网络请求任务 */
		DaldevikTask task = new DaldevikTask(this, url1, true) {
			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object result) {
				HttpResponseWrapper response1 = (HttpResponseWrapper) result;
				if (!StringUtil.isNullWithTrim(response1.getContent())) {
					JsonUtil jsonUtil = new JsonUtil(response1.getContent());
					Log.d("sso", "iddddddd" + response1.getContent());
					try {
						JSONObject jsonobject = jsonUtil.getJsonObject();
						periodArray = jsonobject.getJSONArray("items");
						// If period is outside the array, getJSONObject throws a JSONException,
						// which is caught here, so nothing is played.
						period_id = periodArray.getJSONObject(period).getString(
								"id");
						play_video(period_id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		/* 执行有返回值的网络请求 */
		@SuppressWarnings("unchecked")
		// 这里父类忽略了泛型，所以编译器会有警告信息,但用户不会看到。
		List<String[]>[] params_array = new List[] { params1 };
		task.execute(params_array);
		return period_id;
	}

	public void play_video(String id) {
		// Each lesson is an HLS playlist inside a folder named by its id; the controller is
		// attached but kept invisible, so only this screen's own controls show.
		String path = "http://vod.example/vlmedia/" + id + "/" + id + ".m3u8";
		sf_play.setVideoPath(path);
		mediaco.setVisibility(View.INVISIBLE);
		mediaco.setMediaPlayer(sf_play);
		mediaco.show();
		sf_play.setMediaController(mediaco);
		sf_play.requestFocus();
		progress();
	}

	public void stop_video() {
		sf_play.pause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		screenOrientation();

	}

	/**
	 * Portrait mode gives the play area the full width and a 16:9 height computed in setView. Full
	 * screen instead swaps the saved screen sizes, hides the top navigation and dismisses an open
	 * metronome dialog.
	 */
	private void screenOrientation() {
		if (stretch_flag == true) {
			RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams) play_area
					.getLayoutParams();
			param.width = play_width;
			param.height = play_height;
			play_area.setLayoutParams(param);
			sf_play.setViewSize(play_width, play_height);
			mDefaultTopNavigation.setVisibility(View.VISIBLE);
			bottom_layout.setVisibility(View.GONE);
			iv_stretch.setBackgroundResource(R.drawable.full_screen);
		} else {
			RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams) play_area
					.getLayoutParams();
			param.width = screenHeight;
			param.height = screenWidth;
			play_area.setLayoutParams(param);
			sf_play.setViewSize(screenHeight, screenWidth);
			mDefaultTopNavigation.setVisibility(View.GONE);
			bottom_layout.setVisibility(View.GONE);
			iv_stretch.setBackgroundResource(R.drawable.stretch);
			if (mMetroDialog != null && mMetroDialog.isShowing())
				mMetroDialog.dismiss();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	public void initView() {
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		// Alpha 100 out of 255 makes the bottom bar partly see-through.
		bottom_layout.getBackground().setAlpha(100);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		sf_play = (VideoView1) findViewById(R.id.sf_play);
		sf_play.setOnCompletionListener(this);
		tv_period = (TextView) findViewById(R.id.tv_period);
		sb_progress = (SeekBar) findViewById(R.id.sb_progress);
		sb_progress.setOnSeekBarChangeListener(this);
		tv_detail.setOnClickListener(this);
		tv_period.setOnClickListener(this);
		ll_handsup = (LinearLayout) findViewById(R.id.ll_handsup);
		ll_metronome = (LinearLayout) findViewById(R.id.ll_metronome);
		ll_playcontroller = (LinearLayout) findViewById(R.id.ll_playcontroller);
		ll_playcontroller.getBackground().setAlpha(150);
		ll_handsup.setOnClickListener(this);
		iv_stretch = (ImageView) findViewById(R.id.iv_stretch);
		iv_recordcourse_start = (ImageView) findViewById(R.id.iv_recordcourse_start);

		play_area = (RelativeLayout) findViewById(R.id.play_area);
		mLeftIcon = (ImageButton) findViewById(R.id.private_nav_left_img);
		mLeftIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		// Every touch down on the video toggles the control bar; returning true consumes the whole
		// gesture.
		play_area.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (ll_playcontroller.getVisibility() == View.VISIBLE)
						ll_playcontroller.setVisibility(View.GONE);
					else
						ll_playcontroller.setVisibility(View.VISIBLE);

					break;
				}
				return true;
			}
		});

		ll_metronome.setOnClickListener(this);
		iv_stretch.setOnClickListener(this);
		iv_recordcourse_start.setOnClickListener(this);
		setView();
	}

	/**
	 * Opens the detail tab first and sizes the player before any rotation happens; for example, a
	 * 1080-pixel-wide screen gives 1080 / 16 * 9 = 607.5, truncated to 607.
	 */
	public void setView() {
		Bundle b = new Bundle();
		b.putSerializable(RecordPlayDetailFragment.TO_RECORD_DETAILS, op);
		b.putSerializable(FragmentIntro.TO_JIANJIE, op);

		fragment_001 = new RecordPlayDetailFragment();
		fragment_001.setArguments(b);
		switchFragment(mContent, fragment_001, "RecordPlayDetailFragment");
		mContent = fragment_001;
		play_width = screenWidth;
		play_height = (int) (screenWidth / 16f * 9);
		screenOrientation();
	}

	/**
	 * Does nothing when to is already current; otherwise it hides from and adds to into
	 * frame_details the first time, or shows it again. Since onClick creates a new fragment on
	 * each tab tap, each tap adds another instance and the earlier one stays hidden.
	 */
	public void switchFragment(Fragment from, Fragment to, String tag) {
		if (mContent != to) {
			Log.e("mcontent", mContent + "-----" + to);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (from != null) {
				transaction.hide(from);
			}
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.add(R.id.frame_details, to, tag).commit(); // 隐藏当前的fragment，添加下一个到Activity中
			} else {
				transaction.show(to).commit(); // 隐藏当前的fragment，显示下一个
			}

		}
	}

	@Override
	public void onClick(View v) {
		// The bundle is built on every click, though only the two tab cases use it.
		Bundle b = new Bundle();
		b.putSerializable(RecordPlayDetailFragment.TO_RECORD_DETAILS, op);
		b.putSerializable(FragmentIntro.TO_JIANJIE, op);
		b.putInt("isWhat", isWhat);
		b.putBoolean("isCanPlay_ZB", isCanPlay_ZB);
		switch (v.getId()) {
		case R.id.iv_recordcourse_start:
			// record_flag is the single source for the button state: true means playing, so a tap
			// pauses, and false means paused, so a tap starts; progress() starts the polling
			// thread only on its first call.
			if (record_flag) {
				stop_video();
				isPlaying_re = false;
				progress();
				iv_recordcourse_start
						.setImageResource(R.drawable.recordcourse_start_new);
				record_flag = false;
			} else {
				sf_play.start();
				isPlaying_re = true;
				progress();
				iv_recordcourse_start
						.setImageResource(R.drawable.recordcourse_stop);
				record_flag = true;
			}
			break;
		case R.id.iv_stretch:
			// The gated listener is removed so the tilt cannot immediately undo the button's
			// choice; listener1 registers it again once the device is turned to match
			// stretch_flag.
			sm.unregisterListener(listener);
			if (stretch_flag) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				stretch_flag = false;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				stretch_flag = true;
			}
			break;
		case R.id.tv_detail:
			tv_detail.setTextColor(getResources().getColor(R.color.white));
			tv_detail.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.left_normal));
			tv_period.setTextColor(getResources().getColor(
					R.color.home_textcolor));
			tv_period.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.right_focused));

			fragment_001 = new RecordPlayDetailFragment();
			fragment_001.setArguments(b);
			switchFragment(mContent, fragment_001, "RecordPlayDetailFragment");
			mContent = fragment_001;
			break;
		case R.id.ll_metronome:
			showMetronomeDialog();
			break;
		case R.id.tv_period:
			tv_period.setTextColor(getResources().getColor(R.color.white));
			tv_period.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.right_normal));
			tv_detail.setTextColor(getResources().getColor(
					R.color.home_textcolor));
			tv_detail.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.left_focused));

			fragment_002 = new FragmentPeriod();
			fragment_002.setArguments(b);
			switchFragment(mContent, fragment_002, "FragmentPeriod");
			mContent = fragment_002;
			break;

		default:
			break;
		}
	}

	/**
	 * The dialog is created once and reused; its size is set after show, at full display width and
	 * half its height, e.g. 960 pixels on a 1920-pixel-high display.
	 */
	private void showMetronomeDialog() {
		FTApplication.isDialog = true;
		if (mMetroDialog == null) {
			mMetroDialog = new MetronomeDialog(this, R.style.MyDialog1);
		}
		mMetroDialog.setCanceledOnTouchOutside(true);// 设置窗口外部点击事件
		Window window = mMetroDialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		mMetroDialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mMetroDialog.getWindow()
				.getAttributes();
		lp.width = display.getWidth(); // 宽度
		lp.height = display.getHeight() / 2; // 高度
		mMetroDialog.getWindow().setAttributes(lp);
	}

	/**
	 * isProgressRunning is never reset, so at most one polling thread runs per activity. It loops
	 * every 10 ms until onDestroy clears isPlaying, and posts a percentage only while record_flag
	 * is set; for example, 30000 ms of 120000 ms gives 25. A zero duration posts 0.
	 */
	private void progress() {
		if (isProgressRunning)
			return;
		isProgressRunning = true;
		new Thread() {
			public void run() {
				try {
					while (isPlaying) {
						if (record_flag) {
							int positon = 0;
							Message message = Message.obtain();
							int currentPosition = sf_play.getCurrentPosition();
							int totalDuration = sf_play.getDuration();
							if (totalDuration != 0)
								positon = currentPosition * 100 / totalDuration;
							message.what = 1;
							message.obj = positon;
							handler.sendMessage(message);
						}
						sleep(10);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	public void showPopWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View vPopWindow = inflater
				.inflate(R.layout.pop_jpq_live, null, false);

		tv_ps = (TextView) vPopWindow.findViewById(R.id.tv_ps);
		cv_metronome = (CustView) vPopWindow.findViewById(R.id.cv_metronome);

		pop = new PopupWindow(vPopWindow,
				ViewGroup.LayoutParams.MATCH_PARENT, 250);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setAnimationStyle(R.style.popupAnimation);
	}

	private RecordPlayDetailFragment fragment_001;

	private LinearLayout ll_playcontroller;

	private LinearLayout ll_metronome;

	private OpenCl op;

	private int screenWidth;

	private int screenHeight;

	private int play_width;

	private int play_height;

	/**
	 * Runs on the main thread: message 1 carries the seek-bar percentage, and message 888 carries
	 * an angle in degrees from the gated sensor listener.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int positon = (Integer) msg.obj;
				sb_progress.setProgress(positon);
				break;
			// Angles strictly between 45 and 225 change nothing. Angles between 225 and 315 go to
			// full screen, and those above 315 or between 0 and 45 go to portrait; in both cases
			// the two flags are set equal, which silences the gated listener again. Exact
			// boundaries and -1 fall through unchanged.
			case 888:
				if ((msg.arg1 > 45 && msg.arg1 < 135)
						|| (msg.arg1 > 135 && msg.arg1 < 225))
					break;
				if (msg.arg1 > 225 && msg.arg1 < 315) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					sensor_flag = false;
					stretch_flag = false;
				}
				if ((msg.arg1 > 315 && msg.arg1 < 360 || msg.arg1 > 0
						&& msg.arg1 < 45)) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					sensor_flag = true;
					stretch_flag = true;
				}
				break;
			}
		};
	};
	private OrientationSensorListener listener;
	private OrientationSensorListener2 listener1;
	private SeekBar sb_progress;
	private Timer myTimer;
	protected VideoView1 sf_play;
	private BroadcastReceiver mScreenBroadcastReceiver;
	private MetronomeDialog mMetroDialog;
	private LinearLayout ll_handsup;
	private Fragment mContent;
	private boolean isCanPlay_ZB;
	private boolean isPlaying_re;
	/**
	 * Volatile, because the polling thread reads it and onDestroy clears it on the main thread.
	 */
	private volatile boolean isPlaying = true;
	private boolean isProgressRunning = false;
	private PowerManager.WakeLock mWakeLock;

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				// Turning the screen off pauses playback and shows the start icon, so the video
				// does not resume on its own when the screen comes back on.
				stop_video();
				iv_recordcourse_start
						.setImageResource(R.drawable.recordcourse_start_new);
				record_flag = false;
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				sf_play.start();
				iv_recordcourse_start
						.setImageResource(R.drawable.recordcourse_stop);
				record_flag = true;
			}
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Maps the 0–100 bar position onto the duration; for example, 40 on a 150000 ms lesson
		// seeks to 60000 ms.
		sf_play.seekTo((int) ((double) seekBar.getProgress()
				* (double) sf_play.getDuration() / 100.0));

	}

	@Override
	protected void onDestroy() {
		// Clearing isPlaying ends the polling thread within about 10 ms.
		isPlaying = false;
		if (isRegisterReceiver) {
			isRegisterReceiver = false;
			unregisterReceiver(mScreenBroadcastReceiver);
		}
		sm.unregisterListener(listener);
		sm1.unregisterListener(listener1);
		sf_play.stopPlayback();
		if (mMetroDialog != null) {
			mMetroDialog.stop();
		}
		if (myTimer != null) myTimer.cancel();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	public class OrientationSensorListener implements SensorEventListener {
		private Handler rotateHandler;
		 
		public static final int ORIENTATION_UNKNOWN = -1;
 
		public OrientationSensorListener(Handler handler) {
			rotateHandler = handler;
		}
 
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
 
		/**
		 * Negates the accelerometer axes and computes the tilt angle only when the horizontal
		 * force is at least half the vertical one; flat on a table this leaves -1. For example,
		 * values[0] of 9.8 with values[1] of 0 gives atan2(0, -9.8) = 180 degrees, then 90 - 180 =
		 * -90, normalized to 270, which the handler treats as landscape.
		 */
		public void onSensorChanged(SensorEvent event) {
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
					// Degrees per radian, 180 divided by pi.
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
				// 只有动作切变也就是只有播放拉伸和加速表重力感应不一致的情况下，才允许重力感应继续工作
				if (rotateHandler != null) {
					rotateHandler.obtainMessage(888, orientation, 0)
							.sendToTarget();
				}
			}
		}
 
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;
 
	}

	public class OrientationSensorListener2 implements SensorEventListener {
		private Handler rotateHandler;
		 
		public static final int ORIENTATION_UNKNOWN = -1;
 
		public OrientationSensorListener2(Handler handler) {
			rotateHandler = handler;
		}
 
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
 
		/**
		 * Uses the same angle calculation, but only updates sensor_flag (false from 225 to 315,
		 * true above 315 or below 45, unchanged otherwise). Once the physical tilt matches the
		 * mode chosen by the button, it registers the gated listener again.
		 */
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;
			float X = -values[_DATA_X];
			float Y = -values[_DATA_Y];
			float Z = -values[_DATA_Z];
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the z
			// value
			if (magnitude * 4 >= Z * Z) {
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
			if (orientation > 225 && orientation < 315) {
				sensor_flag = false;
			}
			if ((orientation > 315 && orientation < 360 || orientation > 0
					&& orientation < 45)) {
				sensor_flag = true;
			}
			if (stretch_flag == sensor_flag)
				sm.registerListener(listener, sensor,
						SensorManager.SENSOR_DELAY_UI);
		}
 
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;
	}

	/**
	 * Stores the chosen index in the static choose_period before starting the activity. The key
	 * id+"-1" holds a comma list of started lessons and id+"-2" holds finished ones. A lesson is
	 * added to the started list only if it is in neither list.
	 */
	public static void launch(Context context, OpenCl op, int period,
			int isWhat, boolean isCanPlay_ZB, boolean noFirst) {
		choose_period = period;
		String period_has = FTApplication.sp4.getString(op.getId()+"-2", "");
		String period_ising = FTApplication.sp4.getString(op.getId()+"-1", "");
		// Wrapping in commas makes the test match whole entries: period 1 against ",11" checks
		// ",,11," for ",1," and finds no match. Appending starts the list with a comma, e.g. ""
		// becomes ",3".
		if(!(","+period_has+",").contains(","+period+",") && !(","+period_ising+",").contains(","+period+",")){
			FTApplication.sp4.edit().putString(op.getId()+"-1", period_ising+","+period).commit();
		}
		Intent intent = new Intent(context, PlayRecordActivity.class);
		intent.putExtra(FROM_OPENCL, op);
		intent.putExtra("isWhat", isWhat);
		intent.putExtra("isCanPlay_ZB", isCanPlay_ZB);
		intent.putExtra("noFirst", noFirst);
		context.startActivity(intent);
	}

	private static int choose_period = 0;

	@Override
	protected void onStart() {
		super.onStart();
		iv_recordcourse_start.setImageResource(R.drawable.recordcourse_start_new);
		record_flag = false;
	}

	/**
	 * Moves the finished lesson from the started list to the finished list. For example, ",2,3"
	 * with choose_period 2 splits into "", "2" and "3", and is rewritten as ",3,".
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		String period_has = FTApplication.sp4.getString(op.getId()+"-2", "");
		String[] strs = FTApplication.sp4.getString(op.getId()+"-1", "").split(",");
		String ss = "";
		for(int i=0;i<strs.length;i++){
			if(!strs[i].equals(choose_period+""))
				ss += strs[i]+",";
		}
		// contains tests for the whole entry between commas.
		if(!(","+period_has+",").contains(","+choose_period+","))
			period_has += ","+choose_period;
		FTApplication.sp4.edit().putString(op.getId()+"-1", ss).commit();
		FTApplication.sp4.edit().putString(op.getId()+"-2", period_has).commit();
		// On the last lesson the current stream is reloaded without starting and a notice is
		// shown. Otherwise this screen closes and the next lesson opens with the same isWhat and
		// isCanPlay_ZB true.
		if (choose_period + 1 == periodArray.length()) {
			// The finished lesson is reloaded but not started, so the screen stays on it in a
			// paused state.
			sf_play.stopPlayback();
			play_video(period_id);
			isPlaying_re = false;
			iv_recordcourse_start
					.setImageResource(R.drawable.recordcourse_start_new);
			record_flag = false;
			ToastMaster.popTextToast(this, "此课程全部课时已经播放完成！");
		} else {
			// The index is copied before finish, and launch then sets choose_period to the next
			// lesson for the new activity.
			int memory_period = choose_period;
			finish();
			PlayRecordActivity.launch(this, op, memory_period + 1, isWhat,
					true, noFirst);
		}

	}

	/**
	 * In full screen, back returns to portrait and removes the gated listener so the tilt cannot
	 * flip the mode back; only in portrait does it close the screen.
	 */
	private void onBack() {
		if (!stretch_flag) {
			sm.unregisterListener(listener);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			stretch_flag = true;
		}
		else
			finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is consumed, and it is routed to onBack; every other
		// event goes to the default dispatch.
		boolean ret = false;
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				onBack();
				ret = true;
			}
			break;
		}
		if (ret) {
			return ret;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
