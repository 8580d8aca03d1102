/*
 * Shows one competition entry: it fetches the entry's record by id, fills the info panel and vote
 * button, and then either streams the entry's video with a custom play, pause and seek controller
 * or shows its image with a tap-to-enlarge dialog, depending on opusCategory. Two accelerometer
 * listeners drive rotation. OrientationSensorListener2 keeps sensor_flag in step with how the
 * device is held, and OrientationSensorListener, while registered and whenever sensor_flag and
 * stretch_flag differ, posts the angle to the handler, which requests the matching orientation and
 * sets both flags. onConfigurationChanged then resizes the play area according to stretch_flag. A
 * background thread posts playback percentages to the same handler while isPlaying_re is true, and
 * DaldevikTask callbacks update eventFlag, vote_flag and mIsVote for the vote button.
 */
package cn.daldevik.latte.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.mysubject.recorded.FragmentIntro;
import cn.daldevik.latte.activity.share.ShareUtils;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.model.CompetitionOpusModel;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.AnimateFirstDisplayListener;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.widget.CustView;
import cn.daldevik.latte.widget.EventPicDialog;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.MetronomeDialog;
import cn.daldevik.latte.widget.VideoView1;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own seek bar, video completion and click listener, so one onClick switch handles
 * every button by view id.
 */
public class EventPlayActivity extends BaseActivity implements OnSeekBarChangeListener,
		OnCompletionListener, OnClickListener {
	public final static String ACTION_COMPETITIONOPUSID = "competitionOpusId";
	public final static String ACTION_OPUSCATEGORY = "opusCategory";
	private RelativeLayout mLayout_event_play;
	private TextView mTv_works_name, mTv_works_id, mTv_classificationWorks,
			mTv_name, mTv_participatingUnits, mTv_belongsSchool,
			mTv_browseTheNumber, mTv_totalScore, mTv_totalVote;
	private ScrollView mSv_event_info;
	private ImageView mImg_event_pic;
	private PowerManager.WakeLock mWakeLock;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String picUrl;
	private Button mBtn_vote;
	CompetitionOpusModel model;
	private RelativeLayout layout_top;
	private OpenCl op;
	/**
	 * Written by launch before the new instance exists; it is static so the value stored there is
	 * visible to that instance.
	 */
	private static int choose_period = 0;
	private final static String FROM_OPENCL = "from_opencl";
	private int screenWidth;
	private int screenHeight;
	private int play_width;
	private int play_height;
	private MediaController mediaco;
	/**
	 * True while the layout is in portrait mode, with the info panel shown and the play area at
	 * its measured size. False while in full-screen landscape. It is changed by the stretch
	 * button, onBack and the handler, and it is read by onConfigurationChanged.
	 */
	private boolean stretch_flag = true;
	/**
	 * True while the play button shows the stop icon, so the next click pauses. False makes the
	 * next click start playback.
	 */
	private boolean record_flag = true;
	/**
	 * Device pose as last read from the accelerometer: true for portrait, false for landscape.
	 * Rotation is only requested while this differs from stretch_flag.
	 */
	private boolean sensor_flag = true;
	private SensorManager sm;
	private SensorManager sm1;
	private Sensor sensor;
	private Sensor sensor1;
	private OrientationSensorListener listener;
	private OrientationSensorListener2 listener1;
	private int competitionOpusId;
	private String opusCategory;
	private String eventId; // 赛事id
	private LinearLayout popup_view;
	private PopupWindow pop;
	private static final String FLAG_VOTING = "OL"; // 投票中
	private static final String PLAY_CATEGORY = "SO"; // 视频作品
	private static final int WHAT_REFRESH = 0x20;
	private boolean isPlaying;
	/**
	 * Volatile because the progress thread reads it in its loop while the main thread writes it.
	 * Setting it false ends that loop after the current 10 ms sleep.
	 */
	private volatile boolean isPlaying_re;
	private JSONArray periodArray;
	public static Context instance;
	private String period_id;
	private ImageView iv_stretch;
	private TextView mtv_offlineScore;
	private CustView cv_metronome;
	private ImageView iv_recordcourse_start;
	protected static ViewGroup mLayout;
	private MetronomeDialog mMetroDialog;
	private EventPicDialog mEventPicDialog;
	protected static VideoView1 sf_play;
	private BroadcastReceiver ScreenBroadcastReceiver;
	private boolean isRegisterReceiver = false;
	private Timer myTimer;
	private String vote_flag;
	private LinearLayout ll_playcontroller;
	private SeekBar sb_progress;
	/**
	 * Created on the main thread, so the progress thread and the sensor callbacks send their
	 * values here and views are only touched on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1:
				int temp = (Integer) msg.obj;
				sb_progress.setProgress(temp);
				break;
			case 888:
				int orientation = msg.arg1;
				// Angles strictly between 45 and 225, except 135, are ignored, so tilting the
				// device to that side or upside down changes nothing. The exact values 0, 45, 135,
				// 225, 315 and -1 match no branch. For example, 270 requests landscape and sets
				// both flags false.
				if ((orientation > 45 && orientation < 135)
						|| (orientation > 135 && orientation < 225)) {
				} else if (orientation > 225 && orientation < 315) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					sensor_flag = false;
					stretch_flag = false;
				} else if (orientation > 315 && orientation < 360
						|| orientation > 0 && orientation < 45) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					sensor_flag = true;
					stretch_flag = true;
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Treated as in the voting period until loadData replaces it with the server's vote flag.
	 */
	private String eventFlag = FLAG_VOTING;
	private boolean isPlayEnd = false;
	private RelativeLayout play_area;
	/**
	 * Decides whether tapping the vote button sends a vote. It is set only by setVoteBtn.
	 */
	private boolean mIsVote = true;

	/**
	 * Auto-rotation listener. The stretch button and onBack unregister it, and
	 * OrientationSensorListener2 registers it again once the device pose agrees with the chosen
	 * mode.
	 */
	public class OrientationSensorListener implements SensorEventListener {
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		public static final int ORIENTATION_UNKNOWN = -1;

		private Handler rotateHandler;

		public OrientationSensorListener(Handler handler) {
			rotateHandler = handler;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Returns early when the pose already matches the layout mode. For example, holding
			// the device upright while in portrait mode sends nothing, so the handler is only
			// woken when a rotation is due.
			if (sensor_flag == stretch_flag) {
				return;
			}
			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;
			float X = -values[_DATA_X];
			float Y = -values[_DATA_Y];
			float Z = -values[_DATA_Z];
			// Only the in-plane tilt counts. If the device lies flat, X and Y are near 0 while Z
			// is about 9.8, so 4·0 < 96 and the angle stays -1.
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the y
			// value
			if (magnitude * 4 >= Z * Z) {
				// This constant is 180/π, which converts the atan2 radians to degrees.
				float OneEightyOverPi = 57.29577957855f;
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				// Example: device turned on its side, with values x≈9.8 and y≈0. Then X=-9.8 and
				// Y=0, atan2(0, -9.8) is 180°, and 90-180=-90, which is normalized to 270.
				orientation = 90 - Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}
			if (rotateHandler != null) {
				// arg1 carries the angle, and the handler's case 888 maps it to an orientation
				// request.
				rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
			}
		}
	}

	/**
	 * Stays registered while the activity is resumed, including after the stretch button removes
	 * the first listener, so device pose is tracked even while auto-rotation is off.
	 */
	public class OrientationSensorListener2 implements SensorEventListener {
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		public static final int ORIENTATION_UNKNOWN = -1;

		private Handler rotateHandler;

		public OrientationSensorListener2(Handler handler) {
			rotateHandler = handler;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;
			float X = -values[_DATA_X];
			float Y = -values[_DATA_Y];
			float Z = -values[_DATA_Z];
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the y
			// value
			if (magnitude * 4 >= Z * Z) {
				float OneEightyOverPi = 57.29577957855f;
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				orientation = 90 - Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}
			// This listener stays registered while the activity is resumed and only tracks how the
			// device is held. 225–315 sets sensor_flag false (landscape), and 315–360 or 0–45 sets
			// it true (portrait). Other angles, and -1, keep the last value.
			if (orientation > 225 && orientation < 315) {
				sensor_flag = false;
			} else if (orientation > 315 && orientation < 360
					|| orientation > 0 && orientation < 45) {
				sensor_flag = true;
			}
			// Once the device is held the way the current layout expects, the auto-rotation
			// listener is registered again. For example, after the stretch button switches to
			// landscape, turning the device to landscape re-enables auto-rotation.
			if (stretch_flag == sensor_flag) {
				sm.registerListener(listener, sensor,
						SensorManager.SENSOR_DELAY_UI);
				return;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		op = (OpenCl) getIntent().getSerializableExtra(FROM_OPENCL);
		setContentView(R.layout.activity_event_play);
		// Defaults to -1 when the extra is absent. That id is then put into the load request
		// unchanged.
		competitionOpusId = getIntent()
				.getIntExtra(ACTION_COMPETITIONOPUSID, -1);
		// Must be set before initView, because setView and the category branch below call equals
		// on it.
		opusCategory = getIntent().getStringExtra(ACTION_OPUSCATEGORY);
		eventId = getIntent().getStringExtra("eventId");
		op = (OpenCl) getIntent().getSerializableExtra(FROM_OPENCL);
		initView();
		mDefaultTopNavigation.setTitle("");
		mDefaultTopNavigation.setRightIcon(R.drawable.ic_share_event);
		mDefaultTopNavigation.setOnRightIconClickListener(this);
		isPlaying_re = false;
		// Marks the app-wide full-screen state in FTApplication for code that reads isFS.
		FTApplication.isFS = true;
		instance = EventPlayActivity.this;
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Captured once at creation. onConfigurationChanged later uses these values swapped for
		// the landscape size.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		mediaco = new MediaController(this);
		// Keeps the display on while this screen is showing, so video playback is not cut by the
		// screen timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		registerMessageReceiver();
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		// Both accelerometer listeners are registered here, and OrientationSensorListener2 can
		// register the first one again later.
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		sm1 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener1 = new OrientationSensorListener2(handler);
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
		// The video category shows play_area and prepares the timer. Any other category shows the
		// image, sets up loader options and makes the outer layout clickable.
		if (opusCategory.equals(PLAY_CATEGORY)) {
			play_area.setVisibility(View.VISIBLE);
			mImg_event_pic.setVisibility(View.GONE);
			myTimer = new Timer();
		} else {
			configOptions();
			play_area.setVisibility(View.GONE);
			mImg_event_pic.setVisibility(View.VISIBLE);
			imageLoader = ImageLoader.getInstance();
			mLayout_event_play.setOnClickListener(this);
		}
		// Both requests run asynchronously, so their callbacks can arrive in either order.
		// setVoteBtn reads eventFlag, which loadData sets, so the button state depends on which
		// callback finishes last.
		loadIsVoteData();
		loadData();
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	private void configOptions() {
		// The launcher icon stands in while loading, for an empty URI and on failure. RGB_565
		// halves memory per pixel compared with ARGB_8888 because it stores no alpha channel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initView() {
		mTv_works_name = (TextView) findViewById(R.id.tv_works_name);
		mTv_works_id = (TextView) findViewById(R.id.tv_works_id);
		mTv_classificationWorks = (TextView) findViewById(R.id.tv_classificationWorks);
		mTv_name = (TextView) findViewById(R.id.tv_name);
		mTv_participatingUnits = (TextView) findViewById(R.id.tv_participatingUnits);
		mTv_belongsSchool = (TextView) findViewById(R.id.tv_belongsSchool);
		mTv_browseTheNumber = (TextView) findViewById(R.id.tv_browseTheNumber);
		mtv_offlineScore = (TextView) findViewById(R.id.tv_offlineScore);
		mTv_totalScore = (TextView) findViewById(R.id.tv_totalScore);
		mTv_totalVote = (TextView) findViewById(R.id.tv_totalVote);
		sf_play = (VideoView1) findViewById(R.id.sf_play);
		mImg_event_pic = (ImageView) findViewById(R.id.img_event_pic);
		mImg_event_pic.setOnClickListener(this);
		mBtn_vote = (Button) findViewById(R.id.btn_vote);
		mSv_event_info = (ScrollView) findViewById(R.id.sv_event_info);
		mLayout_event_play = (RelativeLayout) findViewById(R.id.layout_event_play);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		sf_play = (VideoView1) findViewById(R.id.sf_play);
		sf_play.setOnCompletionListener(this);
		sb_progress = (SeekBar) findViewById(R.id.sb_progress);
		sb_progress.setOnSeekBarChangeListener(this);
		ll_playcontroller = (LinearLayout) findViewById(R.id.ll_playcontroller);
		// Alpha 150 out of 255 leaves the controller bar about 59% opaque over the video.
		ll_playcontroller.getBackground().setAlpha(150);
		iv_stretch = (ImageView) findViewById(R.id.iv_stretch);
		iv_recordcourse_start = (ImageView) findViewById(R.id.iv_recordcourse_start);
		play_area = (RelativeLayout) findViewById(R.id.play_area);
		// Any touch-down on the play area toggles the controller bar. Returning true consumes the
		// whole gesture.
		play_area.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (ll_playcontroller.getVisibility() == View.VISIBLE) {
						ll_playcontroller.setVisibility(View.GONE);
					} else {
						ll_playcontroller.setVisibility(View.VISIBLE);
					}
				}
				return true;
			}
		});
		iv_stretch.setOnClickListener(this);
		iv_recordcourse_start.setOnClickListener(this);
		setView();
	}

	/**
	 * Records the displayed area's size after its first layout pass. onConfigurationChanged uses
	 * play_height to restore the portrait size after leaving full screen.
	 */
	public void setView() {
		Bundle b = new Bundle();
		b.putSerializable(FragmentIntro.TO_JIANJIE, op);
		if (opusCategory.equals(PLAY_CATEGORY)) {
			ViewTreeObserver vto2 = play_area.getViewTreeObserver();
			vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					// The listener removes itself so the size is captured only once, from the
					// initial portrait layout, and is not overwritten by the full-screen sizes.
					play_area.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					play_height = play_area.getHeight();
					play_width = play_area.getWidth();
				}
			});
		} else {
			ViewTreeObserver vto2 = mImg_event_pic.getViewTreeObserver();
			vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					play_area.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					play_height = mImg_event_pic.getHeight();
					play_width = mImg_event_pic.getWidth();
				}
			});
		}
	}

	private void loadData() {
		Log.e("star", "url : http://app.vendor.example/app/ct/opus/load.do?id=" + competitionOpusId);
		// The final true argument is passed to DaldevikTask. Results come back through
		// CorrectResult, and doNOResult is left empty here.
		new DaldevikTask(EventPlayActivity.this, "http://app.vendor.example/app/ct/opus/load.do?id="
				+ competitionOpusId, true) {

			@Override
			public void doNOResult() {

			}

			@Override
			public void CorrectResult(Object result) {
				HttpResponseWrapper m_result = (HttpResponseWrapper) result;
				if (m_result != null) {
					Log.e("star", "result : " + m_result.getContent());
					JsonUtil m_ju = new JsonUtil(m_result.getContent());
					try {
						// Maps the whole JSON object onto CompetitionOpusModel. Any exception from
						// here on is caught below, so a malformed reply leaves the remaining views
						// as laid out.
						model = (CompetitionOpusModel) m_ju.getObject(
								m_ju.getJsonObject(), null,
								CompetitionOpusModel.class);
						Log.e("star", "model.getOpusTitle() : "
								+ model.getOpusTitle());
						mDefaultTopNavigation.setTitle(model.getOpusTitle());
						mTv_works_name.setText(model.getOpusTitle());
						mTv_works_id.setText(model.getCompetitionId() + "");
						mTv_classificationWorks
								.setText(model.getSubCategory());
						mTv_name.setText(model.getContestant());
						mTv_participatingUnits.setText(model.getBelongTo());
						mTv_belongsSchool
								.setText(model.getCompetitionSponsorName());
						mTv_browseTheNumber.setText(model.getVisits() + "");
						if (model.getOffLineScore() != null
								&& !"null".equals(model.getOffLineScore())) {
							// Keeps the text before the first '.', e.g. "87.50" becomes "87分".
							mtv_offlineScore
									.setText(model.getOffLineScore().split("\\.")[0]
											+ "分");
						} else {
							findViewById(R.id.tv_offlineScore_name)
									.setVisibility(View.GONE);
						}
						if (model.getTotalScore() != null
								&& !"null".equals(model.getTotalScore())) {
							// Truncated the same way as the offline score, so "92.0" shows as
							// "92分".
							mTv_totalScore
									.setText(model.getTotalScore().split("\\.")[0]
											+ "分");
						} else {
							findViewById(R.id.tv_totalScore_name)
									.setVisibility(View.GONE);
						}
						// Only the literal string "null" hides the vote row. Any other value,
						// including a real null, is shown with "票" appended.
						if ("null".equals(model.getVotes())) {
							findViewById(R.id.tv_totalVote_name).setVisibility(
									View.GONE);
						} else {
							mTv_totalVote.setText(model.getVotes() + "票");
						}
						eventFlag = model.getVoteFlag();
						// Outside the voting period the button is greyed and relabelled, whatever
						// the vote status from loadIsVoteData.
						if (!FLAG_VOTING.equals(eventFlag)) {
							setVoteBtn(false);
							mBtn_vote
									.setText(getString(R.string.event_no_vote));
						} else {
							mBtn_vote.setText(getString(R.string.voteHe));
						}
						if (opusCategory.equals(PLAY_CATEGORY)) {
							// The video path combines eventId, the model id and the video file
							// name. The simulated click then starts playback, because record_flag
							// is false after onStart.
							play_video("http://vod.vendor.example/ct/video/" + eventId
									+ "/" + model.getId() + "/"
									+ model.getVedioFilename());
							onClick(iv_recordcourse_start);
						} else {
							// Stored in picUrl so the enlarge dialog opened from img_event_pic can
							// reuse the same URL.
							picUrl = "http://static.vendor.example/ct/image/" + eventId
									+ "/mid/" + model.getImageFilename();
							imageLoader.displayImage(picUrl, mImg_event_pic,
									options, new AnimateFirstDisplayListener());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	private void loadIsVoteData() {
		Log.e("star", "EVENT_GET_ISVOTE : http://app.vendor.example/app/ct/vote/hasvote.do");
		new DaldevikTask(this, "http://app.vendor.example/app/ct/vote/hasvote.do", false) {

			@Override
			public void doNOResult() {
				Log.e("star", "EVENT_GET_ISVOTE doNOResult");
			}

			@Override
			public void CorrectResult(Object result) {
				HttpResponseWrapper m_result = (HttpResponseWrapper) result;
				Log.e("star", "EVENT_GET_ISVOTE result : " + result);
				if (m_result != null) {
					Log.e("star", "EVENT_GET_ISVOTE result : "
							+ m_result.getContent());
					JsonUtil m_ju = new JsonUtil(m_result.getContent());
					try {
						// A result of "0" enables voting. onClick treats "1" and "-1" as reasons
						// to show different refusal messages.
						vote_flag = m_ju.getString("result");
						if (vote_flag.equals("0")) {
							setVoteBtn(true);
						} else {
							setVoteBtn(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	private void voteData() {
		// Sends the single form field id, which holds competitionOpusId.
		List<String[]> params = new ArrayList<String[]>(1);
		params.add(new String[] { "id",
				String.valueOf(competitionOpusId) });
		Log.e("star", "EVENT_GET_ISVOTE : http://app.vendor.example/app/ct/vote/hasvote.do");
		// The monitor is held only while the task is created and started, not while the request
		// runs.
		synchronized (EventPlayActivity.this) {
			new DaldevikTask(this, "http://app.vendor.example/app/ct/vote/addvote.do", false) {

				@Override
				public void doNOResult() {
					Log.e("star", "EVENT_GET_ISVOTE doNOResult");
				}

				@Override
				public void CorrectResult(Object result) {
					HttpResponseWrapper m_result = (HttpResponseWrapper) result;
					Log.e("star", "EVENT_GET_ISVOTE result : " + result);
					if (m_result != null) {
						Log.e("star", "EVENT_GET_ISVOTE result : "
								+ m_result.getContent());
						JsonUtil m_ju = new JsonUtil(m_result.getContent());
						try {
							// On "Y", it reloads the entry, so the new vote count shows, and the
							// vote status. Any other result shows the server's msg text.
							if (m_ju.getString("result").equals("Y")) {
								loadData();
								loadIsVoteData();
								Toast.makeText(EventPlayActivity.this,
										getString(R.string.vote_ok),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(EventPlayActivity.this,
										m_ju.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							// Runs right after the reloads are started. Their asynchronous results
							// can later set the button again from fresh server data.
							setVoteBtn(false);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.execute(params);
		}
	}

	/**
	 * mIsVote ends up true only when eventFlag is in the voting period, isVote is true, and
	 * vote_flag is not "-1". Inside the voting period the background stays the normal shape
	 * whether or not voting is allowed.
	 */
	private void setVoteBtn(boolean isVote) {
		if (mBtn_vote != null) {
			// 不在投票期
			if (!FLAG_VOTING.equals(eventFlag)) {
				mBtn_vote.setBackgroundResource(R.drawable.shape_btn_novote);
				mIsVote = false;
			} else if (isVote && !"-1".equals(vote_flag)) {
				mBtn_vote.setBackgroundResource(R.drawable.shape_btn);
				mIsVote = true;
			} else {
				mBtn_vote.setBackgroundResource(R.drawable.shape_btn);
				mIsVote = false;
			}

		}
	}

	@Override
	protected void onPause() {
		// Both orientation listeners are paused here and registered again in onResume.
		if (sm != null) {
			sm.unregisterListener(listener);
		}
		if (sm1 != null) {
			sm1.unregisterListener(listener1);
		}
		// Only pauses, so the video keeps its position for the next start.
		stop_video();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (sm != null) {
			sm.registerListener(listener, sensor,
					SensorManager.SENSOR_DELAY_UI);
		}
		if (sm1 != null) {
			sm1.registerListener(listener1, sensor1,
					SensorManager.SENSOR_DELAY_UI);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPlaying = false;
		isPlaying_re = false;
		// The flag keeps a second call from unregistering a receiver that is no longer registered.
		if (isRegisterReceiver) {
			isRegisterReceiver = false;
			unregisterReceiver(ScreenBroadcastReceiver);
		}
		if (sm != null) {
			sm.unregisterListener(listener);
		}
		if (sm1 != null) {
			sm1.unregisterListener(listener1);
		}
		if (mMetroDialog != null) {
			mMetroDialog.stop();
		}
		// myTimer exists only for video entries, hence the null check.
		if (myTimer != null) myTimer.cancel();
	}

	/**
	 * Pauses the video when the screen turns off. The user-present branch resumes playback and
	 * shows the stop icon.
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {

		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				stop_video();
				iv_recordcourse_start
						.setImageResource(R.drawable.recordcourse_start_new);
				record_flag = true;
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
				sf_play.start();
				iv_recordcourse_start
						.setImageResource(R.drawable.recordcourse_stop);
				record_flag = false;
			}
		}

	}

	public void registerMessageReceiver() {
		ScreenBroadcastReceiver = new ScreenBroadcastReceiver();
		isRegisterReceiver = true;
		// Only screen-off and screen-on are added to this filter.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(ScreenBroadcastReceiver, filter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		iv_recordcourse_start
				.setImageResource(R.drawable.recordcourse_start_new);
		// Leaves the play icon showing and record_flag false after returning to the activity, so
		// the next click starts playback.
		record_flag = false;
		if (mMetroDialog != null) {
			mMetroDialog.restart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mMetroDialog != null) {
			mMetroDialog.pause();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resets to the stopped state on every start. loadData's simulated click relies on this to
		// begin playback.
		iv_recordcourse_start
				.setImageResource(R.drawable.recordcourse_start_new);
		record_flag = false;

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
		// Treats progress as a percentage of the duration, the same scale the progress thread
		// produces. For example, progress 40 on a 200000 ms video seeks to 80000 ms.
		sf_play.seekTo((int) ((double) seekBar.getProgress()
				* sf_play.getDuration() / 100));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_recordcourse_start:
			// The branch depends only on record_flag, not on the player state.
			if (record_flag) {// 正在播放
				isPlaying_re = false;
				stop_video();
				iv_recordcourse_start
						.setImageResource(R.drawable.recordcourse_start_new);
				record_flag = false;
			} else {
				// After completion the player was stopped, so the video path is set again before
				// starting, which also starts a progress thread.
				if (isPlayEnd) {
					isPlayEnd = false;
					sf_play.resume();
					play_video("http://vod.vendor.example/ct/video/" + eventId + "/"
							+ model.getId() + "/" + model.getVedioFilename());
				}
				sf_play.start();
				isPlaying_re = true;
				// Each start launches another progress thread. Each one runs until isPlaying_re
				// becomes false.
				progress();
				iv_recordcourse_start
						.setImageResource(R.drawable.recordcourse_stop);
				record_flag = true;
			}
			break;
		case R.id.iv_stretch:
			// Manual toggling turns off auto-rotation, so the accelerometer does not undo the
			// choice. OrientationSensorListener2 re-enables it once the device pose matches.
			sm.unregisterListener(listener);
			if (stretch_flag) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				stretch_flag = false;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				stretch_flag = true;
			}
			break;
		case R.id.img_event_pic:
			mEventPicDialog = new EventPicDialog(EventPlayActivity.this,
					picUrl, imageLoader, options, R.style.eventDiaolg);
			mEventPicDialog.setCanceledOnTouchOutside(true);
			mEventPicDialog.show();
			break;
		case R.id.btn_vote:
			if (!FLAG_VOTING.equals(eventFlag)) {
				Toast.makeText(EventPlayActivity.this,
						getString(R.string.eventNoVote), Toast.LENGTH_SHORT)
						.show();
			} else {
				// mIsVote comes from setVoteBtn. When it is false, the toast depends on vote_flag,
				// and any other value gives no message.
				if (mIsVote) {
					voteData();
				} else {
					if ("1".equals(vote_flag)) {
						Toast.makeText(EventPlayActivity.this,
								getString(R.string.noVote), Toast.LENGTH_SHORT)
								.show();
					} else if ("-1".equals(vote_flag)) {
						Toast.makeText(EventPlayActivity.this,
								getString(R.string.outVote), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			break;
		case R.id.nav_right:
			Log.e("star", "nav_right_img.----------------------------");
			// Re-evaluates the vote button from the current eventFlag and vote_flag before
			// sharing. Sharing is skipped until loadData has filled model.
			setVoteBtn(true);
			if (model == null) {
				break;
			}
			ShareUtils.getInstance(this).createDialog(model.getOpusTitle(),
					"http://www.vendor.example/ct/m/k12/opus/load_"
							+ competitionOpusId + ".html",
					model.getContestant() + "\n分享自 @ExampleApp",
					"http://static.vendor.example/ct/image/" + eventId + "/mid/"
							+ model.getImageFilename(),
					new String[] { "http://static.vendor.example/ct/image/" + eventId
							+ "/mid/" + model.getImageFilename() });
			break;
		case R.id.ll_metronome:
			showMetronomeDialog();
			break;
		default:
			break;
		}
	}

	private void showMetronomeDialog() {
		FTApplication.isDialog = true;
		if (mMetroDialog == null) {
			// The dialog is created once and reused. onStop, onRestart and onDestroy pause,
			// restart and stop it.
			mMetroDialog = new MetronomeDialog(this, R.style.MyDialog1);
		}
		mMetroDialog.setCanceledOnTouchOutside(true);
		Window window = mMetroDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		mMetroDialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = mMetroDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// Sizes the dialog to full screen width and half the height. For example, a 1080×1920
		// display gives a 1080×960 bottom sheet.
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		p.height = d.getHeight() / 2;
		mMetroDialog.getWindow().setAttributes(p);
	}

	public void play_video(String string) {
		Log.e("star", "play url : " + string);
		sf_play.setVideoPath(string);
		// The system MediaController is attached but kept invisible. The custom controller bar and
		// seek bar are what the user operates.
		mediaco.setVisibility(View.INVISIBLE);
		mediaco.setMediaPlayer(sf_play);
		mediaco.show();
		sf_play.setMediaController(mediaco);
		sf_play.requestFocus();
		// Starts a progress thread. The loop exits at once unless isPlaying_re is already true.
		progress();
	}

	private void progress() {
		new Thread() {
			public void run() {
				try {
					isPlaying = true;
					// Posts the position as a whole percentage every 10 ms. For example, 30000 ms
					// of 120000 ms gives 25. A duration of 0, before the video is prepared, gives
					// 0. The product currentPosition*100 stays within int range for positions
					// under about 21.4 million ms.
					while (isPlaying_re) {
						Message msg = Message.obtain();
						int currentPosition = sf_play.getCurrentPosition();
						int duration = sf_play.getDuration();
						int tempprgress = 0;
						if (duration != 0) {
							tempprgress = currentPosition * 100 / duration;
						}
						msg.what = 0x01;
						msg.obj = tempprgress;
						handler.sendMessage(msg);
						sleep(10);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	public void stop_video() {
		sf_play.pause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Called for rotations because the layout mode follows stretch_flag, which the handler,
		// the stretch button and onBack set before requesting the orientation.
		super.onConfigurationChanged(newConfig);// 必须要调用的否则不会有效果
		Log.e("star", "screenHeight  " + screenHeight);
		Log.e("star", "screenWidth  " + play_height + "  stretch_flag:"
				+ stretch_flag);
		RelativeLayout.LayoutParams params;
		RelativeLayout.LayoutParams params1;
		if (stretch_flag) {// 竖屏
			// Portrait restores the full screen width and the play_height measured at first
			// layout, and shows the info panel and top navigation again.
			params = new RelativeLayout.LayoutParams(screenWidth, play_height);
			params1 = new RelativeLayout.LayoutParams(screenWidth, play_height);
			mSv_event_info.setVisibility(View.VISIBLE);
			mDefaultTopNavigation.setVisibility(View.VISIBLE);
			if (opusCategory.equals(PLAY_CATEGORY)) {
				sf_play.setLayoutParams(params1);
			} else {
				sf_play.setVisibility(View.GONE);
				mImg_event_pic.setVisibility(View.VISIBLE);
				mImg_event_pic.setLayoutParams(params1);
				mImg_event_pic.setClickable(true);
			}
			play_area.setLayoutParams(params);
			iv_stretch.setBackgroundResource(R.drawable.full_screen);
		} else {// 横屏
			// Landscape swaps the width and height captured in onCreate, so the area fills the
			// rotated screen. It also closes any open image or metronome dialog.
			params = new RelativeLayout.LayoutParams(screenHeight, screenWidth);
			params1 = new RelativeLayout.LayoutParams(screenHeight, screenWidth);
			mSv_event_info.setVisibility(View.GONE);
			mDefaultTopNavigation.setVisibility(View.GONE);
			if (opusCategory.equals(PLAY_CATEGORY)) {
				sf_play.setLayoutParams(params1);
			} else {
				if (mEventPicDialog != null && mEventPicDialog.isShowing()) {
					mEventPicDialog.dismiss();
				}
				mImg_event_pic.setLayoutParams(params1);
				mImg_event_pic.setClickable(false);
			}
			play_area.setLayoutParams(params);
			iv_stretch.setBackgroundResource(R.drawable.stretch);
			if (mMetroDialog != null && mMetroDialog.isShowing()) {
				mMetroDialog.dismiss();
			}
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops playback, resets the controls and clears queued progress updates, so a pending
		// message cannot overwrite the seek bar reset. isPlayEnd makes the next play click set the
		// video path again.
		sf_play.stopPlayback();
		iv_recordcourse_start
				.setImageResource(R.drawable.recordcourse_start_new);
		record_flag = false;
		isPlaying_re = false;
		handler.removeMessages(0x01);
		isPlayEnd = true;
		sb_progress.setProgress(0);
	}

	/**
	 * Records the period in a comma-joined list in FTApplication.sp4 under the key op id + "-1",
	 * unless it already appears there or in the list under op id + "-2". Wrapping the lists in
	 * commas keeps 3 from matching inside 13.
	 */
	public static void launch(Context c, OpenCl op, int period, int isWhat,
			boolean canPlayZb, boolean noFirst) {
		choose_period = period;
		String period_has = FTApplication.sp4.getString(op.getId() + "-2", "");
		String period_ising = FTApplication.sp4.getString(op.getId() + "-1", "");
		// Trace: both lists are empty and period is 3. ",," does not contain ",3,", so ",3" is
		// stored. On the next call, ",,3," contains ",3,", so nothing is added.
		if (!("," + period_has + ",").contains("," + period + ",")) {
			if (!("," + period_ising + ",").contains("," + period + ",")) {
				FTApplication.sp4
						.edit()
						.putString(op.getId() + "-1",
								period_ising + "," + period).commit();
			}
		}
		// Puts only these extras, and the activity reads competitionOpusId and opusCategory from
		// the intent in onCreate.
		Intent i = new Intent(c, EventPlayActivity.class);
		i.putExtra(FROM_OPENCL, op);
		i.putExtra("isWhat", isWhat);
		i.putExtra("isCanPlay_ZB", canPlayZb);
		i.putExtra("noFirst", noFirst);
		c.startActivity(i);
	}

	private void onBack() {
		// In full screen, back returns to portrait instead of closing. Auto-rotation is
		// unregistered so the device pose cannot flip the screen straight back.
		if (!stretch_flag) {
			sm.unregisterListener(listener);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			stretch_flag = true;
		} else {
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes only the back key-down. The matching key-up and all other keys go to the
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				onBack();
				return true;
			default:
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
