/*
 * Shows one uploaded video with a player area on top and its paged comment list below, loaded by
 * the id passed in the launching intent. onCreate builds the views, sizes the player, registers
 * two accelerometer listeners and sends two requests: the video record fills the list header and
 * makes playback possible, and the first comment page fills the adapter. The two listeners, the
 * stretch button and the main-thread handler share sensor_flag and stretch_flag, so the screen
 * rotates with the device only while no orientation has been forced by hand. Comment, reply and
 * delete requests each reload page 1 when the server answers "Y", and playFlag and pauseFlag hold
 * the playback state that a polling thread reads to move the seek bar.
 */
package cn.daldevik.latte.activity.mysubject.found;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.share.ShareUtils;
import cn.daldevik.latte.adapter.FoundCommentAdapter;
import cn.daldevik.latte.db.UpLoadVideosDB;
import cn.daldevik.latte.entity.CtVideoCommentEntity;
import cn.daldevik.latte.entity.UploadVideos;
import cn.daldevik.latte.entity.VideoCtEntity;
import cn.daldevik.latte.http.DaldevikHttpUtils;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.MessageDialog;
import cn.daldevik.latte.widget.SelecteDialog;
import cn.daldevik.latte.widget.VideoView2;
import cn.daldevik.latte.widget.XListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 发现中的 作品 详情 及评论列表
 */
@SuppressWarnings("deprecation")
@NavigationConfig(isShow = false, titleId = R.string.kecheng_detail)
public class FoundMaskedDetailActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener, XListView.IXListViewListener {
	public static final String PLAY_DETAIL_FRAGMENT_TAG = "PlayDetailFragment";
	public static final String PLAY_INTERACTION_FRAGMENT_TAG = "PlayInteractionFragment";
	private Context context;
	private RelativeLayout play_area;
	private ImageView iv_stretch;
	
	private SeekBar sb_progress;
	private ImageView iv_recordcourse_start;
	private ImageView iv_video_img;

	private ImageButton mLeftIcon;

	private int screenHeight;
	private int screenWidth;
	private int play_width;
	private int play_height;

	private Sensor sensor;
	private SensorManager sm;
	private OrientationSensorListener listener;

	/**
	 * Orientation the layout is set to: the stretch button, onBack and message 888 write it.
	 */
	private boolean stretch_flag = true; // true 正常 false 全屏
	/**
	 * Posture last sensed by OrientationSensorListener2; while it differs from stretch_flag,
	 * OrientationSensorListener sends angles to the handler so the screen can follow the device.
	 */
	private boolean sensor_flag = true; // true 竖屏 false 横屏
	
	private MediaController mediaco;
	private String mVideoUrl = null;

	/**
	 * Read in a loop by the thread started in progress(), so writes on the main thread must reach
	 * that thread; the loop ends once this turns false.
	 */
	private volatile boolean playFlag = false; // 是否正在播放
	/**
	 * Tells paused apart from stopped: with pauseFlag set the play button resumes the current
	 * source, and without it the button loads the video URL again.
	 */
	private boolean pauseFlag = false; // 是否已暂停
	private VideoCtEntity cVideoEntity;
	/**
	 * Only the latest auto-hide timer is kept; waitHideControView cancels the previous one before
	 * it schedules a new one.
	 */
	private Timer mTimer;

	private XListView lv_pl;
	private FoundCommentAdapter adapter;
	private ImageView iv_user_head;

	private Sensor sensor1;
	private SensorManager sm1;
	private OrientationSensorListener2 listener1;

	private TextView tv_user_name;
	private TextView tv_user_date;
	private TextView tv_play_count;
	private TextView tv_flowers_count;
	
	private VideoView2 sf_play;

	private Button btn_guanzhu;
	private TextView tv_comment_count;

	/**
	 * Page number and page count from the last comment response; onLoadMore asks for currentpn +
	 * 1, and paging up is turned off once currentpn >= ptotal.
	 */
	private int currentpn;
	private int ptotal;
	/**
	 * Holds every loaded comment page in order; a request for page 1 clears it first, and later
	 * pages are appended.
	 */
	private List<CtVideoCommentEntity> list;
	/**
	 * The comment last tapped or long-pressed, shared by the reply send in onClick and by the
	 * delete confirmation in showDialog.
	 */
	private CtVideoCommentEntity cCommentEntity;
	private EditText et_dopl;
	private TextView tv_send;

	private String mMyId;

	private Handler mHandler;

	private LinearLayout ll_playcontroller;
	private LinearLayout llayout_comment_send;
	private LinearLayout llayout_play_flower;
	private LinearLayout llayout_play_share;
	private String videoId;
	private UploadVideos upVideos;
	private TextView nav_tv_title;
	private String mGuanZhuResult;

	/**
	 * clearCommentInput sets this back to 0, so reply mode lasts only until the input is cleared.
	 */
	private int mSendType = 0; // 1 评论的回复， 0 评论
	/**
	 * List position to scroll back to once the keyboard reports state 0; -1 means nothing is
	 * pending.
	 */
	private int mListviewPosition = -1;
	/**
	 * 1 when no flower can be given (already given, not current term, or just sent), 0 when the
	 * flower button sends a request.
	 */
	private int mVideoFlowerStatus;
	private int mVideoFlowerCount = 0;

	public static final String KEY_VIDEO_ID = "key_video_id";

	/**
	 * The handler field is assigned by its initializer before onCreate runs, so it can already be
	 * passed to the sensor listeners here. initView must run before init, because
	 * screenOrientation sizes play_area and sf_play, which initView looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMyId = ((FTApplication) getApplication()).my_id;
		videoId = getIntent().getStringExtra(KEY_VIDEO_ID);
		upVideos = UpLoadVideosDB.getInstance(context).getUploadVideosForId(videoId);

		mHandler = new Handler();
		initView();
		init();

		// Both listeners watch the accelerometer: the second keeps sensor_flag current, and the
		// first asks for a rotation only while the two flags disagree.
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

		sm1 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener1 = new OrientationSensorListener2(handler);
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);

		// The two requests run independently; refresh and load-more later wait until cVideoEntity
		// holds an id.
		getVideoData(videoId);
		getPinglunData(videoId, 1, 10); // 起始页 一页 10 条评论
	}

	public void initView() {
		setContentView(R.layout.found_masked_rider);
		play_area = (RelativeLayout) findViewById(R.id.play_area); // 整个播放界面
		// Each touch down toggles the controls, and returning true consumes the whole gesture so
		// views below the play area do not receive it.
		play_area.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (ll_playcontroller.getVisibility() == View.VISIBLE) {
						hideControView();
					} else {
						showControView();
					}
					break;

				case MotionEvent.ACTION_MOVE:
					break;
				}
				return true;
			}
		});
		ll_playcontroller = (LinearLayout) findViewById(R.id.ll_playcontroller);
		// An alpha of 150 out of 255 leaves the controller background partly see-through over the
		// video.
		ll_playcontroller.getBackground().setAlpha(150);
		iv_stretch = (ImageView) findViewById(R.id.iv_stretch); // 全屏正常按钮
		iv_stretch.setOnClickListener(this);
		iv_recordcourse_start = (ImageView) findViewById(R.id.iv_recordcourse_start); // 播放按钮
		iv_recordcourse_start.setOnClickListener(this);
		iv_video_img = (ImageView) findViewById(R.id.iv_video_img); // 视频封面
		sf_play = (VideoView2) findViewById(R.id.sf_play);
		sf_play.setOnCompletionListener(this);
		mediaco = new MediaController(this);
		sb_progress = (SeekBar) findViewById(R.id.sb_progress);
		sb_progress.setOnSeekBarChangeListener(this);
		mLeftIcon = (ImageButton) findViewById(R.id.private_nav_left_img);
		mLeftIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
			}
		});

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated with no parent and added to the list below, so its views are
		// found through view.findViewById and not through the activity.
		View view = mInflater.inflate(R.layout.found_masked_head, null);
		llayout_comment_send = (LinearLayout) findViewById(R.id.llayout_comment_send);
		et_dopl = (EditText) findViewById(R.id.et_dopl);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);

		nav_tv_title = (TextView) findViewById(R.id.private_nav_title_tv);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_info_name);
		tv_user_date = (TextView) view.findViewById(R.id.tv_user_info_date);
		tv_play_count = (TextView) view.findViewById(R.id.tv_play_count);
		tv_flowers_count = (TextView) view.findViewById(R.id.tv_flowers_count);
		iv_user_head = (ImageView) view.findViewById(R.id.iv_user_info_head);
		llayout_play_flower = (LinearLayout) view.findViewById(R.id.llayout_play_zan);
		llayout_play_flower.setOnClickListener(this);
		llayout_play_share = (LinearLayout) view.findViewById(R.id.llayout_play_share);
		llayout_play_share.setOnClickListener(this);
		btn_guanzhu = (Button) view.findViewById(R.id.btn_guanzhu);
		btn_guanzhu.setOnClickListener(this);
		tv_comment_count = (TextView) view.findViewById(R.id.tv_comment_count);
		lv_pl = (XListView) findViewById(R.id.lv_pl);
		lv_pl.addHeaderView(view);
		adapter = new FoundCommentAdapter(this);
		lv_pl.setAdapter(adapter);
		lv_pl.setXListViewListener(this);
		lv_pl.setLongClickable(true);
		
		lv_pl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only switches to reply mode while the input is empty, so text already
				// typed is not retargeted to another comment.
				if(et_dopl.getText().toString().equals("")) {
					cCommentEntity = (CtVideoCommentEntity) parent.getAdapter().getItem(position);
		        	// Comments written by the current user cannot be replied to; their long press
		        	// offers deletion instead.
		        	if (cCommentEntity != null && !cCommentEntity.getCommentatorId().equals(mMyId)) {
		        		mSendType = 1;
		        		et_dopl.setHint("回复"+cCommentEntity.getCommentator()+":");
		        		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        		et_dopl.requestFocus();
		                imm.showSoftInput(et_dopl, 0);
		        		// Kept so that the list can scroll back to the tapped comment once the
		        		// keyboard listener reports state 0.
		        		mListviewPosition = position;
		        	}
				}
			}
		});
		
		lv_pl.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true only for the user's own comment opens the delete dialog; other
				// comments fall through to normal handling.
				cCommentEntity = (CtVideoCommentEntity) parent.getAdapter().getItem(position);
				if (cCommentEntity != null && cCommentEntity.getCommentatorId().equals(mMyId))
				{
					showSelecteDialog();
					return true;
				}
				return false;
			}
		});
		
		lv_pl.setOnKeyboardStateListener(new XListView.onKeyboardStateListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				// On state 0 the list jumps to the remembered position once and clears it; on
				// state 1 an empty input drops reply mode.
				if(state == 0 && mListviewPosition != -1){
					lv_pl.setSelection(mListviewPosition);
					mListviewPosition = -1;
				}
				if(state == 1 && et_dopl.getText().toString().equals("")){
					clearCommentInput();
				}
			}
		});
		
		lv_pl.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Any scroll-state change hides the keyboard and, when nothing was typed, goes back to
			// a plain comment with the default hint.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				SLog.w("onScrollStateChanged", "scrollState " + scrollState);
				if(et_dopl.getText().toString().equals("")){
					clearCommentInput();
				}
				hideSoftInput();
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 初始化 获取屏幕的宽度和高度
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Captured once, while the layout is first set up, and reused later: in landscape
		// screenOrientation swaps these two values.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		play_width = screenWidth;
		// Fixes a 16:9 player in portrait; a width of 1080 gives 1080 / 16 * 9 = 607.5, truncated
		// to 607.
		play_height = (int) (screenWidth / 16f * 9);
		screenOrientation(); // 设置竖屏或者横屏的 播放界面的大小
		
		/* 保持屏幕常亮 不黑屏 */
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Showing the controls while playing also arms a 5 second timer that hides them again; while
	 * paused or stopped they stay up.
	 */
	private void showControView() {
		ll_playcontroller.setVisibility(View.VISIBLE);
		nav_tv_title.setVisibility(View.VISIBLE);
		mLeftIcon.setVisibility(View.VISIBLE);
		if (playFlag) {
			waitHideControView();
		}
	}
	
	/**
	 * Does nothing unless a video is playing, so neither the timer nor a rotation hides controls
	 * over a paused or stopped video.
	 */
	private void hideControView() {
		if (playFlag) {
			ll_playcontroller.setVisibility(View.GONE);
			nav_tv_title.setVisibility(View.GONE);
			mLeftIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * The TimerTask runs on the timer's own thread, so it only sends message 999 and the handler
	 * hides the views on the main thread.
	 */
	private void waitHideControView() {
		TimerTask tast = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(999);
			}
		};
		if (mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(tast, 5000); // 5秒后执行
	}

	/**
	 * The back key is taken in dispatchKeyEvent and sent to onBack, so this method is not reached
	 * through that key.
	 */
	public void onBackPressed() {
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999: // 隐藏控制界面
				hideControView();
				break;
			case 888: // 根据重力方向切换横竖屏
				int rotation = msg.arg1;
				// Angles between 45 and 225, and exactly 45, 135, 225, 315, 0 or -1 (no reliable
				// reading) fall through every branch and leave the orientation as it is.
				if (rotation > 45 && rotation < 135 || rotation > 135 && rotation < 225) {
					// 不处理
				} else if (rotation > 225 && rotation < 315) {
					// For example an angle of 270 locks landscape and sets both flags false, so
					// they agree again and OrientationSensorListener stops sending.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					sensor_flag = false;
					stretch_flag = false;
				} else if (rotation > 315 && rotation < 360 || rotation > 0 && rotation < 45) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					sensor_flag = true;
					stretch_flag = true;
				}
				// Runs after every 888 message, whether or not the orientation changed.
				hideControView();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 根据 id 获取 相应的 视频数据
	 * 
	 * @param id
	 */
	public void getVideoData(String id) {
		// The video id is the only parameter; the response body becomes a VideoCtEntity, and
		// setVideoData runs only when that parsing yields an object.
		List<String[]> list = new ArrayList<String[]>(1);
		list.add(new String[] { "id", id });
		new DaldevikTask(this, "http://app.latte.example/app/ct/cvc/cvcopus/load.do", true) {
			public void doNOResult() {
			};

			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil mJsonUtil = new JsonUtil(result.getContent());
					Log.d("sso", result.getContent());
					try {
						// Any exception from parsing or from setVideoData is caught here and only
						// printed, so fields not yet set stay as they were.
						cVideoEntity = (VideoCtEntity) mJsonUtil
								.getObject(mJsonUtil.getJsonObject(), null, VideoCtEntity.class);
						if (cVideoEntity != null) {
							setVideoData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.execute(list);
	}

	/**
	 * 根据返回的数据设置视频数据
	 */
	@SuppressLint("SimpleDateFormat")
	public void setVideoData() {
		// The cover loads only when a link is present; the avatar link is always built from
		// getUserIcon, even when that value is empty.
		String file = cVideoEntity.getOpusCover(); // 视频封面图片链接
		if (file != null) {
			ImageLoader.getInstance().displayImage(file, iv_video_img, ImageLoaderSetting.options_yuepu);
		}

		file = "http://dss.latte.example/logo/" + cVideoEntity.getUserIcon(); // 用户头像图片链接
		ImageLoader.getInstance().displayImage(file, iv_user_head, ImageLoaderSetting.options_yc,
				ImageLoaderSetting.Animate);
		
		String createdBy = cVideoEntity.getCreatedBy();
		// The button is hidden without giving up its space when the viewer owns the video;
		// getCreatedBy must not be null here.
		if (createdBy.equals(mMyId)) {
			btn_guanzhu.setVisibility(View.INVISIBLE);
		} else {
			btn_guanzhu.setVisibility(View.VISIBLE);
			// Only "1" and "3" change the button; any other status leaves the text from the
			// layout. The status is kept in mGuanZhuResult for DoGuanZhu.
			if(!StringUtil.isNullWithTrim(cVideoEntity.getFocusStatus())) {
				mGuanZhuResult = cVideoEntity.getFocusStatus();				
				if ("1".equals(cVideoEntity.getFocusStatus())) {
					btn_guanzhu.setText("已关注");
					btn_guanzhu.setTextColor(getResources().getColor(R.color.masked_attention));
					btn_guanzhu.setBackgroundResource(R.drawable.btn_guanzhu_yellow);
				} else if("3".equals(cVideoEntity.getFocusStatus())) {
					btn_guanzhu.setText("互相关注");
					btn_guanzhu.setTextColor(getResources().getColor(R.color.masked_attention));
					btn_guanzhu.setBackgroundResource(R.drawable.btn_guanzhu_yellow);
				}
			}
		}
		
		// A flower cannot be given if one was already given or the video is not in the current
		// term; both values are compared as the strings "true" and "false".
		if (cVideoEntity.getHasFlowers().equals("true") || cVideoEntity.getCurrentTerm().equals("false")) 
		{
			mVideoFlowerStatus = 1;
			llayout_play_flower.setBackgroundColor(Color.parseColor("#1EFFFFFF"));
		} else {
			mVideoFlowerStatus = 0;
			llayout_play_flower.setBackgroundColor(Color.parseColor("#ffd84f"));
		}
		// A missing or non-numeric count leaves mVideoFlowerCount at its previous value, 0 on
		// first load.
		try {
			mVideoFlowerCount = Integer.valueOf(cVideoEntity.getFlowers());
		} catch (Exception e) {}
		tv_flowers_count.setText(String.valueOf(mVideoFlowerCount));
		
		if (!StringUtil.isNullWithTrim(cVideoEntity.getUserName())) {
			tv_user_name.setText(cVideoEntity.getUserName());
		}
		if (!StringUtil.isNullWithTrim(cVideoEntity.getOpusTitle()))
		{
			nav_tv_title.setText(cVideoEntity.getOpusTitle());
		}

		if (!StringUtil.isNullWithTrim(cVideoEntity.getCreatedDate())) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
			// The creation date is read as epoch milliseconds, so a value such as "1400000000000"
			// becomes a year-month-day string in the device time zone.
			String hms = formatter.format(Long.parseLong(cVideoEntity.getCreatedDate()));
			tv_user_date.setText(hms);
		}
		if (!StringUtil.isNullWithTrim(cVideoEntity.getVisits())) {
			tv_play_count.setText(cVideoEntity.getVisits());
		}
	}

	/**
	 * Ends both the pull-to-refresh and the load-more indicators and stamps the refresh time;
	 * every comment request path calls it.
	 */
	private void onLoad() {
		lv_pl.stopRefresh();
		lv_pl.stopLoadMore();
		lv_pl.setRefreshTime("刚刚");
	}

	public void onRefresh() {
		// Waits one second, then reloads page 1; without a loaded video id it only stops the
		// indicators.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (cVideoEntity == null || StringUtil.isNullWithTrim(cVideoEntity.getId())) {
					onLoad();
					return;
				}
				getPinglunData(cVideoEntity.getId(), 1, 10);
			}
		}, 1000);
	}

	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (cVideoEntity == null || StringUtil.isNullWithTrim(cVideoEntity.getId())) {
					onLoad();
					return;
				}
				// Asks for the page after the last one received, e.g. page 3 after currentpn was
				// 2.
				getPinglunData(cVideoEntity.getId(), currentpn + 1, 10);
			}
		}, 1000);
	}

	/**
	 * Fetches one page of comments for the given opus id and merges it into list; NumPage is sent
	 * as the page size.
	 */
	public void getPinglunData(String id, final int currentNum, int NumPage) {
		if (list == null) {
			list = new ArrayList<CtVideoCommentEntity>();
		}
		List<String[]> plist = new ArrayList<String[]>(6);
		plist.add(new String[] { "opusId", id });
		plist.add(new String[] { "currentPageNum", "" + currentNum }); // 当前页码
		plist.add(new String[] { "recordsPerPage", "" + NumPage }); // 每页 数量
		new DaldevikTask(this, "http://app.latte.example/app/ct/cvc/cvcopuscomment/search.do", true) {
			public void doNOResult() {
				onLoad();
				// Stops the indicators and turns off load-more if the last known page is already
				// the final one.
				if (currentpn >= ptotal) {
					lv_pl.setPullLoadEnable(false);
				}
			};

			public void CorrectResult(Object obj) {
				// Clearing comes before the body is checked, so a page-1 response with empty
				// content leaves the old list in memory, though the adapter is not given the
				// emptied list.
				if(currentNum == 1){
					list.clear();
				}
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil mJsonUtil = new JsonUtil(result.getContent());
					Log.d("sso", result.getContent());
					try {
						String currentPageNum = mJsonUtil.getString("currentPageNum");
						int total = mJsonUtil.getInt("total");
						String pageTotal = mJsonUtil.getString("pageTotal");
						// Both counts are parsed with Integer.parseInt; a non-numeric value jumps
						// to the catch, so the adapter and paging state are not updated.
						ptotal = Integer.parseInt(pageTotal); // 总页数
						currentpn = Integer.parseInt(currentPageNum);// 当前页码
						List<Object> oblist = mJsonUtil.getList("data", CtVideoCommentEntity.class);
						if (oblist.size() > 0) {
							for (int i = 0; i < oblist.size(); i++) {
								CtVideoCommentEntity pl = (CtVideoCommentEntity) oblist.get(i);
								list.add(pl);
							}
						}
						onLoad();
						// With pageTotal 3, loading page 3 turns load-more off, while page 2 of 3
						// leaves it on.
						if (currentpn >= ptotal) {
							lv_pl.setPullLoadEnable(false);
						} else {
							lv_pl.setPullLoadEnable(true);
						}
						adapter.setList(list);
						tv_comment_count.setText("共有 "+total +"条评论");
						// Stores the new total in the local upload record so that other screens
						// reading UpLoadVideosDB show the same count.
						upVideos.setCommentsCount(String.valueOf(total));
						UpLoadVideosDB.getInstance(context).updateOne(upVideos);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
		}.execute(plist);
	}

	/**
	 * 评论
	 */
	public void doPingLun(final String id, String conent) {
		// Posts a new top-level comment; on "Y" the list reloads from page 1 and RESULT_OK tells
		// the caller that comments changed.
		List<String[]> plist = new ArrayList<String[]>(2);
		plist.add(new String[] { "opusId", id });
		plist.add(new String[] { "content", conent });
		new DaldevikTask(this, "http://app.latte.example/app/ct/cvc/cvcopuscomment/add.do", true) {
			public void doNOResult() {
			};

			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil mJsonUtil = new JsonUtil(result.getContent());
					Log.d("sso", result.getContent());
					try {
						String re = mJsonUtil.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("Y".equals(re)) {
								// Page 1 is reloaded so the new comment shows up however many
								// pages were loaded before.
								getPinglunData(id, 1, 10);
								setResult(RESULT_OK);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.execute(plist);
	}
	
	/**
	 * 回复
	 */
	public void replyPingLun(final String id, String conent) {
		// Posts a reply under the comment whose id is given, not under the video.
		List<String[]> plist = new ArrayList<String[]>(2);
		plist.add(new String[] { "commentId", id });
		plist.add(new String[] { "content", conent });
		new DaldevikTask(this, "http://app.latte.example/app/ct/cvc/cvcopuscomment/adddetail.do", true) {
			public void doNOResult() {
			};

			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil mJsonUtil = new JsonUtil(result.getContent());
					Log.d("sso", result.getContent());
					try {
						String re = mJsonUtil.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("Y".equals(re)) {
								// The reload uses the activity's videoId, since id here is a
								// comment id.
								getPinglunData(videoId, 1, 10);
								setResult(RESULT_OK);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.execute(plist);
	}
	
	/**
	 *  删除评论
	 */
	public void deletePingLun(final String id) {
		// Removes one comment by its id and, on "Y", reloads page 1 so the list and count reflect
		// the deletion.
		List<String[]> plist = new ArrayList<String[]>(2);
		plist.add(new String[] { "id", id });
		new DaldevikTask(this, "http://app.latte.example/app/ct/cvc/cvcopuscomment/remove.do", true) {
			public void doNOResult() {
			};

			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil mJsonUtil = new JsonUtil(result.getContent());
					Log.d("sso", result.getContent());
					try {
						String re = mJsonUtil.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("Y".equals(re)) {
								getPinglunData(videoId, 1, 10);
								setResult(RESULT_OK);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.execute(plist);
	}

	/**
	 * Sends the creator's user id; on result "1" the button text becomes "互相关注" if the first load
	 * reported status "3", otherwise "已关注".
	 */
	public void DoGuanZhu(String id) {
		List<String[]> list = new ArrayList<String[]>(1);
		list.add(new String[] { "id", id });
		new DaldevikTask(this, "https://app.latte.example/app/sn/focusinfo/add.do", true) {
			public void doNOResult() {
			};

			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil mJsonUtil = new JsonUtil(result.getContent());
					try {
						String re = mJsonUtil.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("1".equals(re)) {
								btn_guanzhu.setText("已关注");
								btn_guanzhu.setTextColor(getResources().getColor(R.color.masked_attention));
								btn_guanzhu.setBackgroundResource(R.drawable.btn_guanzhu_yellow);
								
								// mGuanZhuResult is only set in setVideoData, so a cancel followed
								// by a new request returns to the status reported when the page
								// opened.
								if ("3".equals(mGuanZhuResult))
								{
									btn_guanzhu.setText("互相关注");
									btn_guanzhu.setTextColor(getResources().getColor(R.color.masked_attention));
									btn_guanzhu.setBackgroundResource(R.drawable.btn_guanzhu_yellow);
								}
								else
								{
									btn_guanzhu.setText("已关注");
									btn_guanzhu.setTextColor(getResources().getColor(R.color.masked_attention));
									btn_guanzhu.setBackgroundResource(R.drawable.btn_guanzhu_yellow);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.execute(list);
	}

	/**
	 * On result "1" the button goes back to "加关注" with the white style, which makes the next click
	 * in onClick call DoGuanZhu.
	 */
	public void DoCancalGuanZhu(String id) {
		List<String[]> list = new ArrayList<String[]>(1);
		list.add(new String[] { "id", id });
		new DaldevikTask(this, "https://app.latte.example/app/sn/focusinfo/remove.do", true) {
			public void doNOResult() {
			};

			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil mJsonUtil = new JsonUtil(result.getContent());
					try {
						String re = mJsonUtil.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("1".equals(re)) {
								btn_guanzhu.setText("加关注");
								btn_guanzhu.setTextColor(getResources().getColor(R.color.white));
								btn_guanzhu.setBackgroundResource(R.drawable.btn_guanzhu_white);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.execute(list);
	}

	/**
	 * Sends the flower through the shared xUtils client instead of DaldevikTask, and parses the
	 * JSON body itself.
	 */
	private void flowerAdd(String id) {
		RequestParams rParams = new RequestParams();
		rParams.addBodyParameter("opusId", id);
		DaldevikHttpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, "http://app.latte.example/app/ct/cvc/cvcopusflowers/add.do", rParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						SLog.d("DaldevikHttpUtils", "onFailure errorCode:" + error.getExceptionCode() + " msg:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String resResult = responseInfo.result;
						SLog.e("DaldevikHttpUtils", "resResult=" + resResult);
						if (!StringUtil.isNullWithTrim(resResult)) {
							try {
								JSONObject json = new JSONObject(resResult);
								final String re = json.optString("result");
								// On "Y" the count goes up by one locally without reloading the
								// video, and the status turns to 1 so a second click does not send
								// again.
								if (re != null && re.equals("Y")) {
									mVideoFlowerStatus = 1;
									llayout_play_flower.setBackgroundColor(Color.parseColor("#1EFFFFFF"));
									mVideoFlowerCount++;
									tv_flowers_count.setText(String.valueOf(mVideoFlowerCount));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Sets the source, then attaches a MediaController that is kept invisible, so only the custom
	 * control bar is shown; videoStart then begins playback.
	 */
	public void videoPlay(String url) {
		sf_play.setVideoPath(url);
	    mediaco.setVisibility(View.INVISIBLE);
	    mediaco.setMediaPlayer(sf_play);
		mediaco.show();
		sf_play.setMediaController(mediaco);
		sf_play.requestFocus();
		videoStart();
	}

	/**
	 * Sets playFlag before progress() starts its thread, since that loop ends as soon as it reads
	 * the flag as false.
	 */
	public void videoStart() {
		sf_play.setVisibility(View.VISIBLE);
		iv_video_img.setVisibility(View.INVISIBLE);
		sf_play.start();
		playFlag = true;
		pauseFlag = false;
		iv_recordcourse_start.setImageResource(R.drawable.recordcourse_stop);
		progress();
		showControView();
	}

	/**
	 * Clearing playFlag also ends the progress thread; pauseFlag makes the next play click resume
	 * the current source.
	 */
	public void videoPause() {
		sf_play.pause();
		playFlag = false;
		pauseFlag = true;
		iv_recordcourse_start.setImageResource(R.drawable.recordcourse_start_new);
	}

	/**
	 * Resets the bar to 0 and shows the cover again; with both flags false, the next play click
	 * loads the URL again.
	 */
	public void videoStop() {
		sf_play.setVisibility(View.INVISIBLE);
		iv_video_img.setVisibility(View.VISIBLE);
		sf_play.stopPlayback();
		playFlag = false;
		pauseFlag = false;
		iv_recordcourse_start.setImageResource(R.drawable.recordcourse_start_new);
		sb_progress.setProgress(0);
		showControView();
	}

	/**
	 * Polls position and duration every 10 ms on a background thread while playFlag holds; a new
	 * thread is started for each videoStart.
	 */
	private void progress() {
		new Thread() {
			public void run() {
				try {
					while (playFlag) {
						if (playFlag) {
							int position = sf_play.getCurrentPosition();
							int duration = sf_play.getDuration();
							// A zero duration gives 0 instead of dividing by zero; position 30000
							// of 120000 ms gives 25.
							int pl = duration == 0 ? 0 : position * 100 / duration;
							sb_progress.setProgress(pl);
						}
						sleep(10);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Turns the 0 to 100 bar value into milliseconds; the double product avoids int overflow, e.g.
	 * 25 of 120000 ms seeks to 30000.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		sf_play.seekTo((int) ((double) seekBar.getProgress() * sf_play.getDuration() / 100));
	}

	/**
	 * When playback reaches the end, the view returns to the stopped state with the cover and a
	 * toast.
	 */
	public void onCompletion(MediaPlayer mp) {
		videoStop();
		ToastMaster.popTextToast(this, "播放结束");
	}

	/**
	 * 调整横竖屏的 播放界面的大小 横屏的 宽度为竖屏的 高度，高度为竖屏的宽度
	 */
	@SuppressWarnings("deprecation")
	private void screenOrientation() {
		// Chooses the layout from the requested orientation, not from the sensor, and resizes both
		// play_area and the video view so they stay the same size.
		SLog.v("LivePlayActivity", "screenOrientation screenWidth  " + screenWidth);
		SLog.v("LivePlayActivity", "screenOrientation screenHeight  " + screenHeight);
		if (isScreenPortrait()) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) play_area.getLayoutParams();
			params.width = play_width;
			params.height = play_height;
			play_area.setLayoutParams(params);
			sf_play.setViewSize(play_width, play_height);
			llayout_comment_send.setVisibility(View.VISIBLE);
			iv_stretch.setBackgroundResource(R.drawable.full_screen);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) play_area.getLayoutParams();
			// Landscape uses the stored portrait height as width and the width as height, filling
			// the rotated screen.
			params.width = screenHeight;
			params.height = screenWidth;
			play_area.setLayoutParams(params);
			sf_play.setViewSize(screenHeight, screenWidth);
			llayout_comment_send.setVisibility(View.GONE);
			iv_stretch.setBackgroundResource(R.drawable.stretch);
			
			// The comment bar is hidden in landscape, so an empty input drops reply mode and the
			// keyboard is closed.
			if(et_dopl.getText().toString().equals("")){
				clearCommentInput();
			}
			hideSoftInput();
		}
	}

	/**
	 * The orientation change is applied to the layout here instead of relying on the activity
	 * being recreated.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		screenOrientation();
	}

	/**
	 * Both listeners stop while the activity is not in front, which stops auto-rotation.
	 */
	protected void onPause() {
		super.onPause();
		SLog.v("LivePlayActivity", "onPause()");
		sm.unregisterListener(listener);
		sm1.unregisterListener(listener1);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Only a playing video is paused, so a stopped video keeps pauseFlag false.
	 */
	protected void onStop() {
		super.onStop();
		SLog.v("LivePlayActivity", "onStop()");
		if (playFlag) {
			videoPause();
		}
	}

	/**
	 * Registers both listeners again, including the first one that the stretch button or onBack
	 * may have unregistered.
	 */
	protected void onResume() {
		super.onResume();
		SLog.v("LivePlayActivity", "onResume()");
	
		if (sm != null) {
			sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		}
		if (sm1 != null) {
			sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * Stops playback, cancels any auto-hide timer and unregisters both listeners before the base
	 * class tears the activity down.
	 */
	protected void onDestroy() {
		SLog.v("LivePlayActivity", "onDestroy()");
		videoStop();
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (sm != null) {
			sm.unregisterListener(listener);
		}
		if (sm1 != null) {
			sm1.unregisterListener(listener1);
		}
		super.onDestroy();
	}

	/**
	 * Catches the back key on its down event so that onBack can leave landscape first instead of
	 * closing the screen.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 监听返回按键
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The play button cycles among pause, resume and first start; the other cases handle the
	 * stretch, follow, share, flower and send views.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_recordcourse_start: // 播放暂停的点击事件
			if (playFlag) {
				videoPause();
			} else if (pauseFlag) {
				videoStart();
			} else {
				if (cVideoEntity == null) {
					ToastMaster.popTextToast(this, "视频信息无效");
					return;
				}
				// The video path comes from getOpusCode and is only read once the video record has
				// loaded.
				mVideoUrl = cVideoEntity.getOpusCode();
				videoPlay(mVideoUrl);
			}
			break;
		case R.id.iv_stretch: // 全屏正常横竖屏的点击 事件
			// Unregistering the rotating listener keeps the next sensor reading from undoing the
			// manual choice; OrientationSensorListener2 registers it again once the sensed posture
			// matches stretch_flag.
			sm.unregisterListener(listener);
			if (isScreenPortrait()) { // 竖屏时
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				stretch_flag = false;
			} else { // 横屏时
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				stretch_flag = true;
			}
			break;
		case R.id.btn_guanzhu: // 关注按钮的点击事件
			if (cVideoEntity != null) {
				// Which request is sent is decided from the button text that setVideoData,
				// DoGuanZhu or DoCancalGuanZhu last set.
				if ("已关注".equals(btn_guanzhu.getText().toString()) || "互相关注".equals(btn_guanzhu.getText().toString())) 
				{
					DoCancalGuanZhu(cVideoEntity.getCreatedBy());
				} else if ("加关注".equals(btn_guanzhu.getText().toString())) {
					DoGuanZhu(cVideoEntity.getCreatedBy());
				}
			}
			break;
		case R.id.llayout_play_share: // 视频分享
			if (cVideoEntity != null){
				String shareTitle = cVideoEntity.getOpusTitle();
				String shareUrl = "http://www.latte.example/cvc/opus_" + cVideoEntity.getId() + ".html";
				String shareContent = "我刚参加了一场不要脸的唱歌比赛，你敢不敢来挑战？！";
				String shareImageUrl = "http://static.latte.example/images/share/competition/cvc/cvc.jpg";
				ShareUtils.getInstance(FoundMaskedDetailActivity.this).createDialog(shareTitle, 
						shareUrl, shareContent, shareImageUrl, new String[] { shareImageUrl });
			}
			break;
		case R.id.llayout_play_zan: // 送花
			// A flower is sent only while the status is 0 and the video belongs to the current
			// term.
			if (cVideoEntity != null && mVideoFlowerStatus == 0) 
			{
				if (cVideoEntity.getCurrentTerm().equals("true")) 
				{
					flowerAdd(cVideoEntity.getId());
				}
			}
			break;
		case R.id.tv_send:
			// Reply mode needs the tapped comment; plain mode needs the loaded video. Empty or
			// whitespace-only text sends nothing.
			if(mSendType == 1)
			{
				if (cCommentEntity != null) 
				{
					String conent = et_dopl.getText().toString().trim();
					if (!StringUtil.isNullWithTrim(conent)) 
					{	
						replyPingLun(cCommentEntity.getId(), conent);
						clearCommentInput();
						hideSoftInput();
						// Scrolls to the first comment below the header, where the reloaded page 1
						// begins.
						lv_pl.setSelection(lv_pl.getHeaderViewsCount());
					}
				}
			} else {
				if (cVideoEntity != null) {
					String conent = et_dopl.getText().toString().trim();
					if (!StringUtil.isNullWithTrim(conent)) 
					{	
						doPingLun(cVideoEntity.getId(), conent);
						clearCommentInput();// 提交完评论 清除输入框中内容
						hideSoftInput();
						lv_pl.setSelection(lv_pl.getHeaderViewsCount());
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Closes the keyboard through the input field's window token.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_dopl.getWindowToken(), 0);
	}
	
	/**
	 * Posted to the handler so the reset runs on the main thread after the current event finishes.
	 */
	private void clearCommentInput()
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				et_dopl.setText("");
				et_dopl.setHint("评论");
				mSendType = 0;
			}
		});
	}
	
	/**
	 * SelecteDialog 选择 删除评论
	 */
	private void showSelecteDialog()
	{
		// The dialog has one entry at index 0; choosing it opens the confirmation dialog.
		String[] items = {"删除"};
		SelecteDialog selecteDialog = new SelecteDialog(this, items);
		selecteDialog.setOnItemClickListener(new SelecteDialog.OnItemClickListener() {
			@Override
			public void onItemClick(View parent, View view, int position) {
				switch (position) {
				case 0: // 删除
					showDialog("确认删除吗？");
					break;
				default:
					break;
				}
			}
		});
		selecteDialog.show();
	}
	
	/**
	 * MessageDialog 确认删除评论 对话框
	 * @param msg
	 */
	private void showDialog(String msg)
	{
		// The second button of the dialog confirms, deleting the comment held in cCommentEntity
		// from the long press.
		MessageDialog msgDialog = new MessageDialog(this);
		msgDialog.setMessage(msg);
		msgDialog.setBtn2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePingLun(cCommentEntity.getId());
			}
		});
		msgDialog.show();
	}

	/**
	 * 判断当前屏幕是否 显示 竖屏 模式
	 * 
	 * @return
	 */
	private boolean isScreenPortrait() {
		// Compares only the requested orientation, so it returns false while no orientation has
		// been requested.
		return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * In landscape the first back returns to portrait and suspends auto-rotation; in portrait it
	 * pauses and closes.
	 */
	private void onBack() {
		if (!isScreenPortrait()) {
			sm.unregisterListener(listener);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			stretch_flag = true;
		} else {
			videoPause();
			finish();
		}
	}
	
	/**
	 * Starts the screen with the video id under KEY_VIDEO_ID, the extra onCreate reads.
	 */
	public static void launch(Context context, String videoId) {
		Intent intent = new Intent(context, FoundMaskedDetailActivity.class);
		intent.putExtra(KEY_VIDEO_ID, videoId);
		context.startActivity(intent);
	}

	/**
	 * sensor_flag 与 stretch_flag 不一致时，把重力方向的角度发给 handler 切换横竖屏
	 */
	public class OrientationSensorListener implements SensorEventListener {

		public static final int ORIENTATION_UNKNOWN = -1;
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;
		private Handler rotateHandler;

		public OrientationSensorListener(Handler handler) {
			rotateHandler = handler;
		}

		public void onAccuracyChanged(Sensor accuracySensor, int accuracy) {
		}

		/**
		 * Readings are ignored while the flags agree; otherwise an angle from 0 to 359, or -1,
		 * goes to the handler as message 888.
		 */
		public void onSensorChanged(SensorEvent event) {
			if (sensor_flag != stretch_flag) {
				int orientation = ORIENTATION_UNKNOWN;
				float X = -event.values[_DATA_X];
				float Y = -event.values[_DATA_Y];
				float Z = -event.values[_DATA_Z];
				// Only the horizontal components count toward the tilt; the device must not lie
				// close to flat, where 4·(X²+Y²) would be smaller than Z².
				float magnitude = X * X + Y * Y;
				// Don't trust the angle if the magnitude is small compared to the z value
				if (magnitude * 4 >= Z * Z) {
					// 180 / π, which turns the atan2 result from radians into degrees.
					float OneEightyOverPi = 57.29577957855f;
					float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
					// Upright in portrait, raw values near (0, 9.8, 0) give atan2(9.8, 0) = 90°
					// and so 0; raw values near (9.8, 0, 0) give about 180° and so -90, normalized
					// to 270.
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
					// arg1 carries the angle, and -1 also arrives when the device lies flat.
					rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
				}
			}
		}
	}

	/**
	 * 根据重力方向更新 sensor_flag，与 stretch_flag 一致时重新注册 listener
	 */
	public class OrientationSensorListener2 implements SensorEventListener {

		public static final int ORIENTATION_UNKNOWN = -1;
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		public OrientationSensorListener2(Handler handler) {
		}

		public void onAccuracyChanged(Sensor accuracySensor, int accuracy) {
		}

		/**
		 * Runs on every reading with the same angle math as OrientationSensorListener, but only
		 * records the posture instead of rotating.
		 */
		public void onSensorChanged(SensorEvent event) {
			int orientation = ORIENTATION_UNKNOWN;
			float X = -event.values[_DATA_X];
			float Y = -event.values[_DATA_Y];
			float Z = -event.values[_DATA_Z];
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the z value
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

			// 226 to 314 degrees counts as landscape and 316 to 359 or 1 to 44 as portrait; other
			// angles, including -1, keep the previous value.
			if (orientation > 225 && orientation < 315) {
				sensor_flag = false;
			} else if (orientation > 315 && orientation < 360 || orientation > 0 && orientation < 45) {
				sensor_flag = true;
			}

			// Once the sensed posture matches the requested one, the rotating listener is
			// registered again; it is called on every matching reading, not only when the match
			// first happens.
			if (stretch_flag == sensor_flag) {
				sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
			}

		}
	}

}
