/*
 * Shows one contest entry: it fetches the competitor's details from the server, fills the text
 * views, sets the vote button's state and plays the entry's video with a custom play/pause button,
 * seek bar and full-screen toggle. Two accelerometer listeners feed a shared handler that switches
 * between portrait and landscape. stretch_flag holds the current layout mode and sensor_flag the
 * latest device tilt; the first listener reports only while the two differ. While isPlaying_re is
 * true, a background thread polls the playback position and posts percentages to the same handler,
 * which moves the seek bar. Lifecycle hooks pause the video, re-register or drop the sensor
 * listeners and unregister the screen receiver.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.mysubject.recorded.FragmentIntro;
import cn.daldevik.latte.activity.share.ShareUtils;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.model.HucmCompetitorModel;
import cn.daldevik.latte.model.HucmOpusModel;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.widget.CustView;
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
 * Acts as its own seek bar, completion and click listener, so the views and the VideoView report
 * straight back to this class.
 */
public class HucmEventDetailsActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener, View.OnClickListener {

	/**
	 * A vote flag equal to this value means voting has closed; loadData compares the model's vote
	 * flag against it before looking at hasVote.
	 */
	private static final String FLAG_NO_VOTE = "N";
	/**
	 * Set to the running activity in onCreate; onDestroy clears it only if it still points at this
	 * instance, since a newer instance may have replaced it.
	 */
	public static Context instance;
	/**
	 * Reset to false in onCreate and set to true after the server accepts a vote.
	 */
	public static boolean isEventWebReload;

	/**
	 * Static, so onDestroy stops playback and nulls it when the activity goes away.
	 */
	protected static VideoView1 sf_play;
	private LinearLayout ll_playcontroller;
	private SeekBar sb_progress;
	private ImageView iv_stretch, iv_recordcourse_start;
	protected static ViewGroup mLayout;
	private MetronomeDialog mMetroDialog;
	private CustView cv_metronome;
	private RelativeLayout mLayout_event_play;
	/**
	 * Intent extra keys that louncher writes and onCreate reads back.
	 */
	public static final String ACTION_COMPETITIONOPUSID = "competitionOpusId";
	public static final String ACTION_COMPETITORID = "competitorId";
	/**
	 * 投票已结束
	 */
	private static final int voteEnd = 0;
	private static final String FROM_OPENCL = "from_opencl";
	/**
	 * 投票状态控制，投票,投票
	 */
	private static final int voteStart = 1;
	/**
	 * 已投票
	 */
	private static final int haveToVote = 2;
	private static final int WHAT_REFRESH = 32;

	private static int choose_period = 0;
	private String period_id;
	private JSONArray periodArray;
	private OpenCl op;

	private String vote_flag;
	private String competitionOpusId;
	private String competitorId;

	private PowerManager.WakeLock mWakeLock;
	private SensorManager sm;
	private Sensor sensor;
	private OrientationSensorListener listener;

	private SensorManager sm1;
	private Sensor sensor1;
	private OrientationSensorListener2 listener1;

	/**
	 * True while the normal portrait layout is shown, false in full-screen landscape;
	 * onConfigurationChanged picks its layout from this flag.
	 */
	private boolean stretch_flag = true;
	/**
	 * Chooses the branch of the start button: true makes the next tap pause, false makes it play.
	 */
	private boolean record_flag = true;
	/**
	 * Written by the tilt listeners: true when the device was last held in the portrait band,
	 * false in the landscape band.
	 */
	private boolean sensor_flag = true;
	private int screenWidth;
	/**
	 * Measured once in setView's layout callback; play_height is reused as the video height
	 * whenever portrait is restored.
	 */
	private int play_width;

	private int screenHeight;
	private int play_height;

	private MediaController mediaco;
	private ScrollView mSv_event_info;
	private LinearLayout popup_view;
	private RelativeLayout layout_top;
	private RelativeLayout play_area;

	private boolean isRegisterReceiver = false;
	private PopupWindow pop;

	/**
	 * Volatile because the UI thread writes it and the progress thread reads it as its loop
	 * condition; clearing it ends the polling loop.
	 */
	private volatile boolean isPlaying_re;
	private boolean isPlaying;
	private Timer myTimer;

	private ImageView img_icon;

	private ImageLoader imageLoader;

	private TextView tv_name, tv_score, tv_participatingUnits, tv_epartment, tv_comments, tv_totalVote, tv_cm_title,
			tv_event_class;
	private Button mBtn_vote;
	HucmCompetitorModel model;
	private HucmOpusModel mHumOpusModel;
	private String picUrl;
	private BroadcastReceiver ScreenBroadcastReceiver;
	DisplayImageOptions options;

	/**
	 * Note the argument order: cmpId becomes the competitor id and copsId the opus id. SINGLE_TOP
	 * reuses an instance already on top of the stack instead of stacking another.
	 */
	public static final void louncher(Context context, String cmpId, String copsId) {
		Intent i = new Intent(context, HucmEventDetailsActivity.class);
		i.putExtra(ACTION_COMPETITIONOPUSID, copsId);
		i.putExtra(ACTION_COMPETITORID, cmpId);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The launch helper above never adds this extra, so op is null when the screen is opened
		// through it.
		op = (OpenCl) getIntent().getSerializableExtra(FROM_OPENCL);
		setContentView(R.layout.activity_hucm_event_details);

		competitionOpusId = getIntent().getStringExtra(ACTION_COMPETITIONOPUSID);
		competitorId = getIntent().getStringExtra(ACTION_COMPETITORID);
		op = (OpenCl) getIntent().getSerializableExtra(FROM_OPENCL);

		initView();
		mDefaultTopNavigation.setTitle("");
		mDefaultTopNavigation.setRightIcon(R.drawable.ic_share_event);
		mDefaultTopNavigation.setOnRightIconClickListener(this);
		// Starting with the playback loop stopped lets loadData's response start the video.
		isPlaying_re = false;

		FTApplication.isFS = true;

		instance = this;
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Captured once in the orientation the activity starts in; full-screen mode later swaps
		// them, e.g. 1080 by 1920 portrait gives a 1920 by 1080 landscape area.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		mediaco = new MediaController(HucmEventDetailsActivity.this);
		// Keeps the display awake while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		registerMessageReceiver(); // 注册广播

		// Both listeners use the same accelerometer. The first drives rotation through handler
		// message 888; the second only tracks tilt and re-registers the first once the tilt
		// matches the current mode.
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

		sm1 = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener1 = new OrientationSensorListener2(handler);
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);

		myTimer = new Timer();

		imageLoader = ImageLoader.getInstance();
		// Asynchronous; the views are filled in when the request's callback runs.
		loadData();

		isEventWebReload = false;
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	private void initView() {

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_participatingUnits = (TextView) findViewById(R.id.tv_participatingUnits);
		tv_epartment = (TextView) findViewById(R.id.tv_epartment);
		tv_event_class = (TextView) findViewById(R.id.tv_event_class);
		tv_totalVote = (TextView) findViewById(R.id.tv_totalVote);
		tv_comments = (TextView) findViewById(R.id.tv_comments);
		tv_cm_title = (TextView) findViewById(R.id.tv_cm_title);
		sf_play = (VideoView1) findViewById(R.id.sf_play);

		mBtn_vote = (Button) findViewById(R.id.btn_vote);
		mSv_event_info = (ScrollView) findViewById(R.id.sv_event_info);
		mLayout_event_play = (RelativeLayout) findViewById(R.id.layout_event_play);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		sf_play = (VideoView1) findViewById(R.id.sf_play);
		sf_play.setOnCompletionListener(this);

		sb_progress = (SeekBar) findViewById(R.id.sb_progress);
		sb_progress.setOnSeekBarChangeListener(this);
		ll_playcontroller = (LinearLayout) findViewById(R.id.ll_playcontroller);
		// Alpha 150 of 255 leaves the control bar about 59 percent opaque.
		ll_playcontroller.getBackground().setAlpha(150);
		iv_stretch = (ImageView) findViewById(R.id.iv_stretch);
		iv_recordcourse_start = (ImageView) findViewById(R.id.iv_recordcourse_start);
		play_area = (RelativeLayout) findViewById(R.id.play_area);
		img_icon = (ImageView) findViewById(R.id.img_icon);

		// Returning true consumes the whole gesture, and only ACTION_DOWN toggles, so each touch
		// shows or hides the controls exactly once.
		play_area.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (ll_playcontroller.getVisibility() == android.view.View.VISIBLE) {
						ll_playcontroller.setVisibility(android.view.View.GONE);
					} else {
						ll_playcontroller.setVisibility(android.view.View.VISIBLE);
					}
					break;
				}
				return true;
			}
		});

		iv_stretch.setOnClickListener(this);
		iv_recordcourse_start.setOnClickListener(this);
		setView();
	}

	public void setView() {
		Bundle bundle = new Bundle();
		bundle.putSerializable(FragmentIntro.TO_JIANJIE, op);

		// The play area's size is unknown until layout. The listener removes itself on the first
		// pass, so the size is recorded once, in the starting orientation.
		ViewTreeObserver vto = play_area.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				play_area.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				play_height = play_area.getHeight();
				play_width = play_area.getWidth();
			}
		});

	}

	private void configOptions() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defeat_bg)
				.showImageForEmptyUri(R.drawable.defeat_bg).imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.defeat_bg).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Posts the competitor id and competition id. The empty-string concatenation turns a null id
	 * into the text "null" instead of failing.
	 */
	private void loadData() {

		List<String[]> _entries = new ArrayList<String[]>(1);
		_entries.add(new String[] { "id", competitorId + "" });
		_entries.add(new String[] { "competitionId", competitionOpusId + "" });
		Log.e("star", "HUCM_EVENT_DETAILS : http://app.vendor.example/app/ct/hzycompetitor/load.do");
		new DaldevikTask(this, "http://app.vendor.example/app/ct/hzycompetitor/load.do", true) {

			@Override
			public void doNOResult() {

			}

			@Override
			public void CorrectResult(Object data) {
				// A null response leaves the screen unchanged.
				HttpResponseWrapper result = (HttpResponseWrapper) data;
				if (result != null) {
					Log.e("star", "result : " + result.getContent());

					JsonUtil util = new JsonUtil(result.getContent());

					try {
						// Any exception from here on, such as a parse error or a missing field, is
						// printed and skips the rest of the UI updates.
						model = (HucmCompetitorModel) util.getObject(util.getJsonObject(), null,
								HucmCompetitorModel.class);

						tv_name.setText(model.getCompetitorName());
						// Both Java null and the literal text "null" count as absent.
						if (model.getScore() != null && !"null".equals(model.getScore())) {
							// Keeps only the part before the first dot and appends the points
							// suffix, e.g. "87.50" shows as "87分".
							tv_score.setText(model.getScore().split("\\.", 2)[0] + "分");
						}
						tv_participatingUnits.setText(model.getSchoolName());
						tv_epartment.setText(model.getCompetitionCollegeName());
						tv_event_class.setText(model.getCompetitorClass());

						if (model.getVotes() != null && !"null".equals(model.getVotes())) {
							tv_totalVote.setText(model.getVotes() + "票");
						}

						if (model.getEvaluate() != null && !"null".equals(model.getEvaluate())
								&& !"".equals(model.getEvaluate())) {
							tv_comments.setText(model.getEvaluate());
						} else {
							// With no evaluation text, the comment heading is hidden as well.
							tv_cm_title.setVisibility(View.GONE);
						}

						String hasVote = model.getHasVote();
						/**
						 * 判断参赛作品是否过期和该作品用户是否已经投票
						 */


						if (FLAG_NO_VOTE.equals(model.getVoteFlag())) {
							setVoteBtn(voteEnd);
						} else if ("Y".equals(hasVote)) {
							setVoteBtn(haveToVote);
						} else {
							setVoteBtn(voteStart);
						}

						imageLoader.displayImage("http://static.vendor.example/ct/logo/" + model.getIcon(), img_icon,
								options, null);

						// The opus arrives as a nested JSON string and is parsed a second time
						// into its own model.
						if (model.getCompetitorOpus() != null && !"null".equals(model.getCompetitorOpus())) {
							JsonUtil util_opus = new JsonUtil(model.getCompetitorOpus());
							mHumOpusModel = (HucmOpusModel) util_opus.getObject(util_opus.getJsonObject(), null,
									HucmOpusModel.class);

							mDefaultTopNavigation.setTitle(mHumOpusModel.getMediaTitle());
							Log.e("star", "mHumOpusModel : " + mHumOpusModel.getMediaUrl());
							// Playback starts only when the polling loop is not running, so a
							// reload while playing, as after a vote, leaves the video alone. The
							// simulated tap works because record_flag is false at that point and
							// takes the play branch.
							if (!isPlaying_re) {
								play_video(mHumOpusModel.getMediaUrl());
								onClick(iv_recordcourse_start);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}.execute(_entries);

	}

	/**
	 * Sends only the competitor id. On result "Y" it reloads the details, marks the button as
	 * voted and sets isEventWebReload; the server's msg is toasted whether or not the vote
	 * succeeded.
	 */
	private void voteData() {
		List<String[]> _entries = new ArrayList<String[]>(1);
		_entries.add(new String[] { "id", competitorId + "" });

		synchronized (this) {

			new DaldevikTask(this, "http://app.vendor.example/app/ct/hzyvoterecords/addvote.do", false) {

				@Override
				public void doNOResult() {
					Log.e("star", "EVENT_GET_ISVOTE doNOResult");
				}

				@Override
				public void CorrectResult(Object data) {
					HttpResponseWrapper result = (HttpResponseWrapper) data;
					if (result != null) {
						Log.e("star", "EVENT_GET_ISVOTE result : " + result.getContent());
						JsonUtil util = new JsonUtil(result.getContent());
						try {
							// getString throws JSONException when the key is missing; the catch
							// then skips the toast too.
							if (util.getString("result").equals("Y")) {
								loadData();
								setVoteBtn(haveToVote);
								isEventWebReload = true;
							}
							Toast.makeText(HucmEventDetailsActivity.this, util.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.execute(_entries);
		}
	}

	/**
	 * Maps the three vote states onto the button's colours, text and clickability. Only voteEnd
	 * disables clicks; haveToVote stays clickable in the grey style. Any other value changes
	 * nothing.
	 */
	private void setVoteBtn(int voteTag) {
		if (mBtn_vote != null) {
			switch (voteTag) {
			case voteEnd:
				mBtn_vote.setBackgroundResource(R.color.hucm_novote_btn);
				mBtn_vote.setClickable(false);
				mBtn_vote.setTextColor(getResources().getColor(R.color.hucm_novote_tv));
				mBtn_vote.setText(getString(R.string.hucm_vote_end));// 更改提示
				break;
			case voteStart:// 投票
				mBtn_vote.setBackgroundResource(R.color.hucm_vote_btn);
				mBtn_vote.setClickable(true);
				mBtn_vote.setTextColor(getResources().getColor(R.color.hucm_vote_tv));
				mBtn_vote.setText(getString(R.string.voteHe));
				break;
			case haveToVote:// 已投
				mBtn_vote.setBackgroundResource(R.color.hucm_novote_btn);
				mBtn_vote.setClickable(true);
				mBtn_vote.setTextColor(getResources().getColor(R.color.hucm_novote_tv));
				mBtn_vote.setText(getString(R.string.hucm_have_to_vote));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Unregisters both tilt listeners so the screen cannot rotate while hidden, and pauses the
	 * video, which also ends the progress loop.
	 */
	@Override
	protected void onPause() {
		if (sm != null)
			sm.unregisterListener(listener);
		if (sm1 != null)
			sm1.unregisterListener(listener1);
		stop_video();
		super.onPause();
	}

	/**
	 * Re-registers the listeners removed in onPause.
	 */
	@Override
	protected void onResume() {
		if (sm != null)
			sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		if (sm1 != null)
			sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPlaying = false;
		isPlaying_re = false;
		if (instance == this)
			instance = null;
		if (myTimer != null)
			myTimer.cancel();
		// The flag ensures the receiver is unregistered only once and only if it was registered.
		if (isRegisterReceiver) {
			isRegisterReceiver = false;
			unregisterReceiver(ScreenBroadcastReceiver);
		}
		if (sm != null)
			sm.unregisterListener(listener);
		if (sm1 != null)
			sm1.unregisterListener(listener1);

		if (mMetroDialog != null) {
			mMetroDialog.stop();
		}
		if (sf_play != null) {
			sf_play.stopPlayback();
			sf_play = null;
		}

	}

	/**
	 * Turns the gravity vector into a screen rotation in degrees and posts it as message 888, but
	 * only while the tilt (sensor_flag) disagrees with the layout (stretch_flag). It posts -1 when
	 * the device is too close to flat.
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

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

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
					// Degrees per radian.
					float OneEightyOverPi = 57.29577957855f;
					float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
					// Upright portrait: values y≈9.8 gives Y=-9.8 and X=0, so atan2(9.8, 0)=90 and
					// orientation=0. Device turned so values x≈9.8: atan2(0, -9.8)=180,
					// orientation=-90, normalised to 270.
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
					// Message 888 carries the degrees in arg1.
					rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
				}

			}
		}
	}

	/**
	 * Repeats the angle math on every event, regardless of the flags, and keeps sensor_flag in
	 * step with the tilt. When the tilt matches the current layout it re-registers the first
	 * listener, which the full-screen button and onBack unregister. Example: the user taps full
	 * screen while holding portrait, then turns to 270; sensor_flag becomes false, equal to
	 * stretch_flag, and the first listener is back.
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

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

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
				orientation = 90 - Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}

			// Exact boundaries (0, 45, 225, 315) and the -1 flat value leave sensor_flag
			// unchanged.
			if (orientation > 225 && orientation < 315) {
				sensor_flag = false;
			} else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
				sensor_flag = true;
			}
			if (stretch_flag == sensor_flag) {
				sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
			}

		}
	}

	/**
	 * Created on the main thread, so rotation changes and seek bar updates run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message arg0) {
			int orientation;
			switch (arg0.what) {
			case 888:
				orientation = arg0.arg1;
				// Sideways-right and upside-down readings (45 to 225) are ignored, so only the two
				// bands below rotate the screen.
				if ((orientation > 45 && orientation < 135) || (orientation > 135 && orientation < 225)) {

				} else if (orientation > 225 && orientation < 315) {
					// Both flags are set equal, so the first listener goes quiet until the tilt
					// changes band again.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					sensor_flag = false;
					stretch_flag = false;

				} else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					sensor_flag = true;
					stretch_flag = true;
				}

				break;
			case 1:// 更新进度条
				// obj is a boxed Integer percentage posted by the progress thread.
				int progress = (Integer) arg0.obj;
				sb_progress.setProgress(progress);
				break;
			}
		};
	};

	/**
	 * The filter holds only the screen off and on actions; the flag lets onDestroy unregister
	 * exactly once.
	 */
	public void registerMessageReceiver() {
		ScreenBroadcastReceiver = new ScreenBroadcastReceiver();
		isRegisterReceiver = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(ScreenBroadcastReceiver, filter);
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {

		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				// Turning the screen off pauses the video and shows the start icon.
				stop_video();
				iv_recordcourse_start.setImageResource(R.drawable.recordcourse_start_new);
				record_flag = true;
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
				sf_play.start();
				iv_recordcourse_start.setImageResource(R.drawable.recordcourse_stop);

				record_flag = false;
			}

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		iv_recordcourse_start.setImageResource(R.drawable.recordcourse_start_new);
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

	/**
	 * Runs each time the screen becomes visible: the start icon is shown and the next tap plays.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		iv_recordcourse_start.setImageResource(R.drawable.recordcourse_start_new);
		record_flag = false;
	}

	/**
	 * 播放完后
	 */
	private boolean isPlayEnd = false;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Treats the bar value as a percentage of the duration, the same scale progress() posts: 40
	 * with a 200000 ms duration seeks to 80000 ms.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		sf_play.seekTo((int) ((double) seekBar.getProgress() * sf_play.getDuration() / 100.0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_recordcourse_start:
			if (record_flag) {
				isPlaying_re = false;
				stop_video();
				iv_recordcourse_start.setImageResource(R.drawable.recordcourse_start_new);
				record_flag = false;
			} else {
				// After onCompletion has called stopPlayback, resume() reopens the video before
				// start().
				if (isPlayEnd) {
					isPlayEnd = false;
					sf_play.resume();
				}
				sf_play.start();

				// Set before progress() so the new thread's loop actually runs.
				isPlaying_re = true;
				progress();
				iv_recordcourse_start.setImageResource(R.drawable.recordcourse_stop);
				record_flag = true;
			}

			break;
		case R.id.iv_stretch:
			// Drops the first tilt listener so the accelerometer cannot undo the manual switch;
			// the second listener re-registers it once the tilt matches.
			sm.unregisterListener(listener);
			if (stretch_flag) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				stretch_flag = false;

			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				stretch_flag = true;
			}
			break;
		case R.id.btn_vote:// 投票
			voteData();

			break;
		case R.id.nav_right:
			// Uses the opus cover image when the opus has loaded, otherwise an empty string; the
			// share link is built from both ids.
			String mediaPic = "";
			if (null != mHumOpusModel) {
				mediaPic = mHumOpusModel.getMediaCoverUrl();
			}
			ShareUtils.getInstance(this)
					.createDialog("高校强音荟", "http://www.vendor.example/ct/wap/hzy/competitor/load_" + competitorId + "_"
							+ competitionOpusId + ".html", "他唱的太好了，我只能跪着转发\n分享自 @示例应用", mediaPic,
							new String[] { mediaPic });
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the path and attaches the MediaController. progress() is called here too, but its
	 * thread exits at once unless isPlaying_re is already true.
	 */
	public void play_video(String path) {

		Log.e("star", "play url : " + path);
		sf_play.setVideoPath(path);
		mediaco.setVisibility(View.INVISIBLE);

		mediaco.setMediaPlayer(sf_play);
		mediaco.show();
		sf_play.setMediaController(mediaco);
		sf_play.requestFocus();
		progress();
	}

	/**
	 * 更新播放进度
	 */
	private void progress() {
		// Each call starts a new thread that posts a percentage every 10 ms while isPlaying_re
		// holds: position 30000 of 120000 gives 25. A zero duration posts 0 and avoids dividing by
		// zero.
		new Thread() {
			@Override
			public void run() {
				try {
					isPlaying = true;
					while (isPlaying_re) {

						Message msg = Message.obtain();

						int position = sf_play.getCurrentPosition();
						int duration = sf_play.getDuration();
						int i = 0;
						if (duration != 0) {
							i = position * 100 / duration;
						}
						msg.what = 1;
						msg.obj = i;
						// Sent through the handler so the seek bar is touched only on the UI
						// thread.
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
		// Clearing the flag first ends the polling thread after its current sleep.
		isPlaying_re = false;
		sf_play.pause();
	}

	/**
	 * Chooses the layout from stretch_flag rather than newConfig. Portrait uses the screen width
	 * and the measured play_height and shows the info panel. Full screen swaps the stored
	 * dimensions to fill the display, hides the info panel and navigation, and dismisses an open
	 * metronome dialog.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("star", "screenHeight  " + screenHeight);
		Log.e("star", "screenWidth  " + play_height + "  stretch_flag:" + stretch_flag);

		if (stretch_flag) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, play_height);
			RelativeLayout.LayoutParams params_play = new RelativeLayout.LayoutParams(screenWidth, play_height);
			mSv_event_info.setVisibility(android.view.View.VISIBLE);
			mDefaultTopNavigation.setVisibility(android.view.View.VISIBLE);

			sf_play.setLayoutParams(params_play);

			play_area.setLayoutParams(params);
			iv_stretch.setBackgroundResource(R.drawable.full_screen);

		} else {

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenHeight, screenWidth);
			RelativeLayout.LayoutParams params_play = new RelativeLayout.LayoutParams(screenHeight, screenWidth);
			mSv_event_info.setVisibility(android.view.View.GONE);
			mDefaultTopNavigation.setVisibility(android.view.View.GONE);
			sf_play.setLayoutParams(params_play);
			play_area.setLayoutParams(params);

			iv_stretch.setBackgroundResource(R.drawable.stretch);
			if (mMetroDialog != null) {
				if (mMetroDialog.isShowing()) {
					mMetroDialog.dismiss();
				}
			}

		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Releases the player, drops pending progress messages, stops the loop and sets isPlayEnd
		// so the next tap reopens the video; the bar goes back to 0.
		sf_play.stopPlayback();
		iv_recordcourse_start.setImageResource(R.drawable.recordcourse_start_new);

		record_flag = false;
		handler.removeMessages(1);
		isPlaying_re = false;
		isPlayEnd = true;
		sb_progress.setProgress(0);

	}

	/**
	 * In full screen, back returns to portrait instead of closing, with the tilt listener dropped
	 * so the sensor cannot flip it back. Only in portrait does back finish the activity.
	 */
	private void onBack() {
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
		boolean result;
		// Only the key-down of back is intercepted and sent to onBack; every other event goes to
		// the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				onBack();
				result = true;
				break;
			default:
				result = super.dispatchKeyEvent(event);
				break;
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

}
