/*
 * Shows one video by id with playback, author info, likes, follow state, two recommendations and a
 * paged comment list, and lets the user comment, reply, delete, share and switch between portrait
 * and landscape. onCreate reads the id from the launching intent and builds the views. It then
 * starts four independent network requests whose callbacks fill the header views and shared fields
 * such as videoEntity, list and the praise counters. Playback state lives in playFlag and
 * pauseFlag, which the play button, lifecycle methods, the control-bar timer and the progress
 * thread all read. Two accelerometer listeners and the handler turn device tilt into requested
 * orientation changes, coordinated through sensor_flag and stretch_flag.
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
import cn.daldevik.latte.entity.MtVideoCommentEntity;
import cn.daldevik.latte.entity.UploadVideos;
import cn.daldevik.latte.entity.VideoMtEntity;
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
 * MT演播
 */
@NavigationConfig(isShow = false, titleId = R.string.kecheng_detail)
public class FoundDetailPlayActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener,
		XListView.IXListViewListener {

	public static final String PLAY_DETAIL_FRAGMENT_TAG = "PlayDetailFragment";
	public static final String PLAY_INTERACTION_FRAGMENT_TAG = "PlayInteractionFragment";
	/**
	 * Intent extra key under which launch passes the video id that onCreate reads back.
	 */
	public static final String KEY_VIDEO_ID="key_video_id";
	private RelativeLayout play_area;
	private LinearLayout ll_playcontroller;
	private ImageView iv_stretch, iv_recordcourse_start, iv_video_img;
	private VideoView2 sf_play;
	private MediaController mediaco;
	private SeekBar sb_progress;
	private Context context;
	
	private LinearLayout llayout_comment_send;
	private EditText et_dopl;
	private TextView tv_send;
	private LinearLayout llayout_play_zan;
	private LinearLayout llayout_play_share;
	private ImageView iv_play_zan;
	private TextView tv_play_zan_count;
	private ImageButton mLeftIcon;
	private TextView nav_tv_title;
	private Button btn_guanzhu;
	private TextView tv_user_name;
	private TextView tv_user_date;
	private TextView tv_play_count;
	private ImageView iv_user_head;
	private RelativeLayout rl_recommend_start_1;
	private ImageView iv_recommend_img_1;
	private TextView tv_recommend_title_1;
	private TextView tv_recommend_name_1;
	private RelativeLayout rl_recommend_start_2;
	private ImageView iv_recommend_img_2;
	private TextView tv_recommend_title_2;
	private TextView tv_recommend_name_2;
	private XListView lv_pl;
	private TextView tv_comment_count;
	/**
	 * Hides the control bar five seconds after it is shown during playback; it is replaced on each
	 * waitHideControView call and cancelled in onDestroy.
	 */
	private Timer mTimer;
	/**
	 * Portrait size of the play area: the width is the screen width and init derives the height
	 * for a 16:9 frame.
	 */
	private int play_width;
	private int play_height;

	/**
	 * True after portrait was requested by the stretch button, by onBack or by the tilt handler;
	 * false after landscape was requested.
	 */
	private boolean stretch_flag = true;
	/**
	 * Pose last detected by the second tilt listener: true for upright, false for turned on its
	 * side. The first listener only reports tilt while this differs from stretch_flag.
	 */
	private boolean sensor_flag = true;
	/**
	 * Both managers come from the same system service. sm drives the rotating listener, which is
	 * unregistered on a manual toggle, while sm1 keeps the tracking listener running.
	 */
	private SensorManager sm;
	private SensorManager sm1;
	private OrientationSensorListener listener;
	private OrientationSensorListener2 listener1;
	private Sensor sensor;
	private Sensor sensor1;
	private String mVideoUrl = null;
	/**
	 * Set while the video plays; volatile because the progress thread polls it from another thread
	 * to know when to stop.
	 */
	private volatile boolean playFlag = false;
	/**
	 * Separates a paused video, which resumes in place, from a stopped one, which must load its
	 * path again.
	 */
	private boolean pauseFlag = false;
	/**
	 * Ids of the two recommended videos, null until setRecommendVideoData fills them; taps on a
	 * recommendation do nothing while its id is null.
	 */
	private String recommendId1;
	private String recommendId2;
	private Handler mHandler;
	/**
	 * Comments gathered across all loaded pages; cleared whenever page 1 is loaded again.
	 */
	private List<MtVideoCommentEntity> list;
	private FoundCommentAdapter adapter;
	/**
	 * Current page and total pages as last reported by the comment search response; together they
	 * decide whether load-more stays enabled.
	 */
	private int currentpn;
	private int ptotal;
	private VideoMtEntity videoEntity;
    private int screenWidth;
    private int screenHeight;

	private String videoId;// 视频Id
	private String mMyId;
	private String mGuanZhuResult;
	/**
	 * Comment picked by a tap (reply target) or by a long press (delete target); tv_send and the
	 * delete confirmation both read it.
	 */
	private MtVideoCommentEntity mCommentEntity;
	/**
	 * 0 posts a new comment on the video, 1 posts a reply to mCommentEntity; clearCommentInput
	 * sets it back to 0.
	 */
	private int mSendType = 0;
	/**
	 * Adapter position to scroll back to when the soft keyboard closes, or -1 when nothing is
	 * pending.
	 */
	private int mListviewPosition= -1;
	private int mVideoPraiseStatus;// 视频赞状态(0：未赞 1:已赞)
	/**
	 * Like count shown on screen. setVideoData seeds it from the server, then it moves by one
	 * locally after each confirmed like or unlike.
	 */
	private int mVideoPraiseCount=0;

	/**
	 * Local stored record for this video; its comment count is rewritten each time a comment page
	 * loads.
	 */
	private UploadVideos upVideos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// Must run before setContentView, which initView calls next.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		mMyId = ((FTApplication) getApplication()).my_id;
		videoId = getIntent().getStringExtra(KEY_VIDEO_ID);
		// Reads the local record for this id; getPinglunData later writes the comment total into
		// it.
		upVideos = UpLoadVideosDB.getInstance(context).getUploadVideosForId(
				videoId);
		mHandler = new Handler();
		// initView must come first because init's screenOrientation resizes play_area and other
		// views that initView looks up.
		initView();
		init();
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		// The first listener posts tilt angles to handler, which requests orientation changes. The
		// second only tracks the device pose and re-registers the first once pose and requested
		// orientation agree again.
		sm.registerListener(listener, sensor,
				SensorManager.SENSOR_DELAY_UI);

		sm1 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener1 = new OrientationSensorListener2(handler);
		sm1.registerListener(listener1, sensor1,
				SensorManager.SENSOR_DELAY_UI);

		// These four requests run independently and may finish in any order; each callback touches
		// only its own views and fields.
		getVideoData(videoId);
		getPinglunData(videoId, 1, 10);
		getRecommendVideoData(videoId);
		praiseStatus(videoId);
	}

	/**
	 * 初始化界面 <Br>
	 * 
	 */
	public void initView() {
		setContentView(R.layout.found_detail_play);
		
		
		play_area = (RelativeLayout) findViewById(R.id.play_area);
		// A tap anywhere on the video area toggles the control bar; returning true consumes the
		// gesture.
		play_area.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (ll_playcontroller.getVisibility() == View.VISIBLE) {
						hideControView();
					} else {
						showControView();
					}
					break;
				default:
					break;
				}
				return true;
			}
		});

		ll_playcontroller = (LinearLayout) findViewById(R.id.ll_playcontroller);
		ll_playcontroller.getBackground().setAlpha(150);// 0~255透明度值

		iv_stretch = (ImageView) findViewById(R.id.iv_stretch);
		iv_stretch.setOnClickListener(this);

		iv_recordcourse_start = (ImageView) findViewById(R.id.iv_recordcourse_start);
		iv_recordcourse_start.setOnClickListener(this);
		iv_video_img = (ImageView) findViewById(R.id.iv_video_img);

		sf_play = (VideoView2) findViewById(R.id.sf_play);
		sf_play.setOnCompletionListener(this);
		mediaco = new MediaController(this);

		sb_progress = (SeekBar) findViewById(R.id.sb_progress);
		sb_progress.setOnSeekBarChangeListener(this);
		
		mLeftIcon=(ImageButton)findViewById(R.id.private_nav_left_img);
		mLeftIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	    // The header holds author, like, share, follow, comment count and recommendation views. It
	    // is inflated separately and added to the comment list so it scrolls with the comments,
	    // which is why its views are looked up on view rather than on the activity.
	    View view = inflater.inflate(R.layout.found_detail_header, null); 
		
	    // The comment input row belongs to the activity layout, not to the header.
	    llayout_comment_send= (LinearLayout) findViewById(R.id.llayout_comment_send);
		et_dopl = (EditText) findViewById(R.id.et_dopl);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);
		
		nav_tv_title=(TextView)findViewById(R.id.private_nav_title_tv);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_info_name);
		tv_user_date = (TextView) view.findViewById(R.id.tv_user_info_date);
		tv_play_count = (TextView) view.findViewById(R.id.tv_play_count);
		iv_user_head = (ImageView) view.findViewById(R.id.iv_user_info_head);

		llayout_play_zan = (LinearLayout) view
				.findViewById(R.id.llayout_play_zan);
		llayout_play_zan.setOnClickListener(this);
		llayout_play_share = (LinearLayout) view
				.findViewById(R.id.llayout_play_share);
		llayout_play_share.setOnClickListener(this);
		iv_play_zan = (ImageView) view.findViewById(R.id.iv_play_zan);
		tv_play_zan_count = (TextView) view
				.findViewById(R.id.tv_play_zan_count);
		btn_guanzhu = (Button) view.findViewById(R.id.btn_guanzhu);
		btn_guanzhu.setOnClickListener(this);

		tv_comment_count = (TextView) view.findViewById(R.id.tv_comment_count);

		rl_recommend_start_1 = (RelativeLayout) view
				.findViewById(R.id.rl_recommend_start_1);
		rl_recommend_start_1.setOnClickListener(this);
		iv_recommend_img_1 = (ImageView) view
				.findViewById(R.id.iv_recommend_img_1);
		tv_recommend_title_1 = (TextView) view
				.findViewById(R.id.tv_recommend_title_1);
		tv_recommend_name_1 = (TextView) view
				.findViewById(R.id.tv_recommend_name_1);

		rl_recommend_start_2 = (RelativeLayout) view
				.findViewById(R.id.rl_recommend_start_2);
		rl_recommend_start_2.setOnClickListener(this);
		iv_recommend_img_2 = (ImageView) view
				.findViewById(R.id.iv_recommend_img_2);
		tv_recommend_title_2 = (TextView) view
				.findViewById(R.id.tv_recommend_title_2);
		tv_recommend_name_2 = (TextView) view
				.findViewById(R.id.tv_recommend_name_2);

		lv_pl = (XListView) findViewById(R.id.lv_pl);
		// The header is a list row, so positions passed to the item listeners count header rows
		// too; the listeners fetch items through parent.getAdapter() and null-check the result.
		lv_pl.addHeaderView(view);
		adapter = new FoundCommentAdapter(this);
		lv_pl.setAdapter(adapter);
		lv_pl.setXListViewListener(this);
		lv_pl.setLongClickable(true);
		
		lv_pl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A tap picks a reply target only while the box is empty, so text already typed is
				// not retargeted. The user's own comments are skipped here; a long press handles
				// those.
				if(et_dopl.getText().toString().equals("")){
				    mCommentEntity=((MtVideoCommentEntity)parent.getAdapter().getItem(position));
				    if(mCommentEntity!=null&&!mCommentEntity.getCommentatorId().equals(mMyId)){
				        mSendType=1;
				        et_dopl.setHint("回复"+mCommentEntity.getCommentator()+":");
				    	InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				    	et_dopl.requestFocus();
				    	imm.showSoftInput(et_dopl, 0);
				    	// Remembered so the list can scroll back to this row once the keyboard
				    	// closes.
				    	mListviewPosition=position;
				    }
				}
			}
		});
		
		lv_pl.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Only the current user's own comments open the delete menu; returning true marks
				// the long press as consumed.
				mCommentEntity=((MtVideoCommentEntity)parent.getAdapter().getItem(position));
			    if(mCommentEntity!=null&&mCommentEntity.getCommentatorId().equals(mMyId)){
			    	
			    	showSelecteDialog();
			    	
			    	return true;
			    }
				return false;
			}
		});
		
		lv_pl.setOnKeyboardStateListener(new XListView.onKeyboardStateListener() {
			
			@Override
			public void onKeyBoardStateChange(int keyBoardState) {
				// On state 0 with a pending position, the list scrolls back to the tapped row once
				// and clears the pending mark; on state 1 an empty box goes back to plain
				// commenting.
				if(keyBoardState==0&&mListviewPosition!=-1){
					lv_pl.setSelection(mListviewPosition);
					mListviewPosition=-1;
				}
				if(keyBoardState==1&&et_dopl.getText().toString().equals("")){
					clearCommentInput();
				}
			}
		});
		
		lv_pl.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change returns an empty box to plain commenting and hides the
				// keyboard.
				SLog.w("onScrollStateChanged", "scrollState "+scrollState);
				if(et_dopl.getText().toString().equals("")){
					clearCommentInput();
				}
				hideSoftInput();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	private void init() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Read once at creation; screenOrientation reuses these values and swaps them for
		// landscape, so they are taken as the portrait size.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		play_width = screenWidth;
		// Height for a 16:9 frame at full width: a width of 1080 gives 1080 / 16 * 9 = 607.5, cast
		// down to 607.
		play_height = (int) (screenWidth / 16.0f * 9.0f);

		// Applies the layout for the currently requested orientation.
		screenOrientation();

		// Keeps the display on while this window is shown, so the screen timeout does not
		// interrupt playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void showControView() {
		ll_playcontroller.setVisibility(View.VISIBLE);
		nav_tv_title.setVisibility(View.VISIBLE);
		mLeftIcon.setVisibility(View.VISIBLE);
		// Auto-hide is armed only during playback; while paused or stopped the bar stays up.
		if (playFlag) {
			waitHideControView();
		}
	}

	private void hideControView() {
		// Hiding is ignored unless the video is playing, so a tap or a timer firing while paused
		// leaves the controls visible.
		if (playFlag) {
			ll_playcontroller.setVisibility(View.GONE);
			nav_tv_title.setVisibility(View.GONE);
			mLeftIcon.setVisibility(View.GONE);
		}
	}

	private void waitHideControView() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Timer threads cannot touch views, so the task posts 999 to handler, which hides
				// the bar on the main thread.
				handler.sendEmptyMessage(999);
			}
		};
		// Cancelling the previous timer restarts the five-second countdown on each show, so an
		// older timer cannot hide the bar early.
		if (mTimer != null) {
			mTimer.cancel();
		}

		mTimer = new Timer();
		mTimer.schedule(task, 5000);
	}

	@Override
	public void onBackPressed() {
		// Plain finish; dispatchKeyEvent intercepts back key presses first and routes them to
		// onBack.
		finish();
	}
		/**
	 * 查询推荐视频信息<br>
	 * @param vId 视频Id
	 */
	public void getRecommendVideoData(String vId) {
		// Posts the video id. The callback parses a JSON array of videos and hands it to
		// setRecommendVideoData; an empty body or a parse error leaves the slots as they are.
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", vId });
		new DaldevikTask(this, "http://app.musiclessons.example/app/mt/videoopus/recommend.do", true) {
			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					
					Log.d("sso",result.getContent());
					JsonUtil util = new JsonUtil();
					try {
						List<Object> videoList = util.getArrayList(result.getContent(), VideoMtEntity.class);
						if (videoList!=null) {
							setRecommendVideoData(videoList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(parameters);
	}

	/**
	 * 绑定推荐视频数据<br>
	 * @param olList
	 */
	public void setRecommendVideoData(List<Object> olList) {
		// Fills the two fixed recommendation slots from the first two entries and ignores any
		// others. With fewer than two, a missing slot keeps its layout defaults and a null id.
		int size = olList.size();
		String icon;
		if (size >=1) {
			VideoMtEntity videoEntity=(VideoMtEntity)olList.get(0);
			recommendId1 = videoEntity.getId();
			icon = "http://static.musiclessons.example/mt/image/"
					+ videoEntity.getVideoImg();
			ImageLoader.getInstance().displayImage(icon, iv_recommend_img_1,
					ImageLoaderSetting.options_yuepu);
			// A blank title or name leaves the text already shown.
			if (!StringUtil.isNullWithTrim(videoEntity.getVideoTitle())) {
				tv_recommend_title_1.setText(videoEntity.getVideoTitle());
			}
			if (!StringUtil.isNullWithTrim(videoEntity.getUserName())) {
				tv_recommend_name_1.setText(videoEntity.getUserName());
			}

		}
		if (size >=2) {
			VideoMtEntity videoEntity=(VideoMtEntity)olList.get(1);
			recommendId2 = videoEntity.getId();
			icon = "http://static.musiclessons.example/mt/image/"
					+ videoEntity.getVideoImg();
			ImageLoader.getInstance().displayImage(icon, iv_recommend_img_2,
					ImageLoaderSetting.options_yuepu);
			if (!StringUtil.isNullWithTrim(videoEntity.getVideoTitle())) {
				tv_recommend_title_2.setText(videoEntity.getVideoTitle());
			}
			if (!StringUtil.isNullWithTrim(videoEntity.getUserName())) {
				tv_recommend_name_2.setText(videoEntity.getUserName());
			}
		}
	}

	/**
	 * 查询视频信息<br>
	 * @param vId 视频Id
	 */
	public void getVideoData(String vId) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", vId });
		// The parsed entity is stored in videoEntity, which playback, follow, like, share, comment
		// and refresh handlers check for null; until this response arrives those actions do
		// nothing, the play button shows a toast, and refresh or load-more just stop their
		// indicator.
		new DaldevikTask(this, "http://app.musiclessons.example/app/mt/videoopus/load.do", true) {
			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					Log.d("sso",result.getContent());
					try {
						videoEntity = (VideoMtEntity) util.getObject(util.getJsonObject(),
								null, VideoMtEntity.class);
						if(videoEntity!=null){
							setVideoData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(parameters);
	}

	 /**
	 * 绑定视频数据<br>
	 */
	@SuppressLint("SimpleDateFormat")
	public void setVideoData() {
		String videoImg=videoEntity.getVideoImg();
		if(videoImg!=null){
			ImageLoader.getInstance().displayImage("http://static.musiclessons.example/mt/image/"+videoImg, iv_video_img, ImageLoaderSetting.options_yuepu);
		}
		
		String icon = "http://dss.musiclessons.example/logo/" + videoEntity.getUserIcon();
		ImageLoader.getInstance().displayImage(icon, iv_user_head,ImageLoaderSetting.options_yc,ImageLoaderSetting.Animate);
		String created = videoEntity.getCreatedBy();
		// The follow button is hidden on the viewer's own video; for anyone else doYzGuanZhu asks
		// the server for the current follow state. created must be non-null here.
		if (created.equals(mMyId)) {
			btn_guanzhu.setVisibility(View.INVISIBLE);
		} else {
			btn_guanzhu.setVisibility(View.VISIBLE);
			doYzGuanZhu(created);
		}
		try {
			// A missing or non-numeric praise count keeps the previous value, which is 0 on first
			// load.
			mVideoPraiseCount=Integer.valueOf(videoEntity.getPraiseCount());
		} catch (Exception e) {
		}
		tv_play_zan_count.setText(String.valueOf(mVideoPraiseCount));
		if (!StringUtil.isNullWithTrim(videoEntity.getUserName())) {
			tv_user_name.setText(videoEntity.getUserName());
		}
		if (!StringUtil.isNullWithTrim(videoEntity.getVideoTitle())) {
			nav_tv_title.setText(videoEntity.getVideoTitle());
		}
		if (!StringUtil.isNullWithTrim(videoEntity.getCreatedDate())) {
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
			// createdDate is parsed as epoch milliseconds and shown as month-day hour:minute in
			// the device time zone.
			String hms = formatter.format(Long.parseLong(videoEntity
					.getCreatedDate()));
			tv_user_date.setText(hms);
		}
		if (!StringUtil.isNullWithTrim(videoEntity.getVisits())) {
			tv_play_count.setText(videoEntity.getVisits());
		}
	}

	/**
	 * Ends both the pull-to-refresh and load-more indicators; called after comment responses and
	 * when a refresh cannot run.
	 */
	private void onLoad() {
		lv_pl.stopRefresh();
		lv_pl.stopLoadMore();
		lv_pl.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After a one-second delay, refresh always restarts at page 1 with 10 per page; without a
		// loaded video it only stops the indicator.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (videoEntity != null
						&& !StringUtil.isNullWithTrim(videoEntity.getId())) {
					getPinglunData(videoEntity.getId(), 1, 10);
				} else {
					onLoad();
				}
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (videoEntity != null
						&& !StringUtil.isNullWithTrim(videoEntity.getId())) {
					// Asks for the page after the last one the server reported: currentpn 2 loads
					// page 3.
					getPinglunData(videoEntity.getId(), currentpn + 1, 10);

				} else {
					onLoad();
				}
			}
		}, 1000);
	}

	/**
	 * 获取评论列表数据 <br>
	 * @param videoId  视频Id
	 * @param currentNum  当前页
	 * @param recordsPerPage  每页记录数
	 */
	public void getPinglunData(String videoId, final int currentNum,
			int recordsPerPage) {
		// Creates the shared list the first time any page is requested.
		if (list == null) {
			list = new ArrayList<MtVideoCommentEntity>();
		}
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "id", videoId });
		parameters.add(new String[] { "currentPageNum", currentNum + "" });
		parameters.add(new String[] { "recordsPerPage", recordsPerPage + "" });
		new DaldevikTask(this, "http://app.musiclessons.example/app/mt/videocomment/search.do", true) {
			@Override
			public void doNOResult() {
				// A request without a result only resets the indicators, and disables load-more if
				// the last known page count is already reached.
				onLoad();
				if (currentpn >= ptotal) {
					lv_pl.DisFooterView();
					lv_pl.setEnablePullLoad(false);
				}
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					Log.d("sso",result.getContent());
					try {
						String currentPageNum = util.getString("currentPageNum");
						int total = util.getInt("total");
						String pageTotal = util.getString("pageTotal");
						// Page numbers arrive as strings. A non-numeric value throws into the
						// catch below, which skips the rest of this update.
						ptotal = Integer.parseInt(pageTotal);
						currentpn = Integer.parseInt(currentPageNum);
						List<Object> oblist = util.getList("data",
								MtVideoCommentEntity.class);
						// Page 1 replaces the list, as after a refresh, post, reply or delete;
						// later pages append to it.
						if (currentNum == 1) {
							list.clear();
						}
						if (oblist.size() > 0) {
							for (int i = 0; i < oblist.size(); i++) {
								MtVideoCommentEntity pl = (MtVideoCommentEntity) oblist.get(i);
								list.add(pl);
							}
						}
						onLoad();
						// With pageTotal 3, pages 1 and 2 keep load-more enabled, while page 3
						// removes the footer and disables pulling for more.
						if (currentpn >= ptotal) {
							lv_pl.DisFooterView();
							lv_pl.setEnablePullLoad(false);
						} else {
							lv_pl.setPullLoadEnable(true);
						}
						// The adapter is handed the same list object each time.
						adapter.setList(list);
						tv_comment_count.setText("共有 " + total + "条评论");
						// Keeps the stored comment count in step with the server's total.
						upVideos.setCommentsCount(String.valueOf(total));
						UpLoadVideosDB.getInstance(context).updateOne(upVideos);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					onLoad();
				}

			}

		}.execute(parameters);
	}

	/**
	 * 添加视频评论  <br>
	 * @param videoId   视频Id
	 */
	public void doPingLun(final String videoId, String content) {
		List<String[]> parameters = new ArrayList<String[]>(2);
		parameters.add(new String[] { "id", videoId });
		parameters.add(new String[] { "content", content });
		// Only a result of "Y" counts as success. The comments then reload from page 1 so the new
		// one appears, and RESULT_OK is set for the activity that started this one.
		new DaldevikTask(this, "http://app.musiclessons.example/app/mt/videocomment/add.do", true) {
			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					Log.d("sso",result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)&&"Y".equals(re)) {
							getPinglunData(videoId, 1, 10);
							setResult(RESULT_OK);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(parameters);
	}

	/**
	 * 回复视频评论  <br>
	 * @param id   被回复Id
	 */
	public void replyPingLun(String id, String content) {
		// id is the comment being replied to; the reload afterwards uses the videoId field,
		// because the reply belongs to the same video.
		List<String[]> parameters = new ArrayList<String[]>(2);
		parameters.add(new String[] { "id", id });
		parameters.add(new String[] { "content", content });
		new DaldevikTask(this, "http://app.musiclessons.example/app/mt/videocomment/adddetail.do", true) {
			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					Log.d("sso",result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)&&"Y".equals(re)) {
							getPinglunData(videoId, 1, 10);
						    setResult(RESULT_OK);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(parameters);
	}
	
	/**
	 * 删除视频评论  <br>
	 * @param id   评论Id
	 */
	public void deletePingLun(String id) {
		List<String[]> parameters = new ArrayList<String[]>(2);
		parameters.add(new String[] { "id", id });
		// Same success handling as posting: on "Y" the first page reloads and RESULT_OK is set.
		new DaldevikTask(this, "http://app.musiclessons.example/app/mt/videocomment/delete.do", true) {
			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					Log.d("sso",result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)&&"Y".equals(re)) {
							getPinglunData(videoId, 1, 10);
							setResult(RESULT_OK);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(parameters);
	}

	/**
	 * 判断是否关注作者  <br>
	 * @param id  用户Id
	 */
	public void doYzGuanZhu(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", id });
		// The raw result is kept in mGuanZhuResult for DoGuanZhu. "1" shows followed and "3"
		// mutual; any other value leaves the button as laid out, and onClick compares the button
		// text to choose follow or unfollow.
		new DaldevikTask(this, "https://app.musiclessons.example/app/sn/focusinfo/judgestatus.do", true) {
			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							mGuanZhuResult=re;
							if ("1".equals(re)) {
								btn_guanzhu.setText("已关注");
								btn_guanzhu.setTextColor(getResources()
										.getColor(R.color.edit_color));
								btn_guanzhu
										.setBackgroundResource(R.drawable.btn_guanzhu_green);
							} else if("3".equals(re)){
								btn_guanzhu.setText("互相关注");
								btn_guanzhu.setTextColor(getResources()
										.getColor(R.color.edit_color));
								btn_guanzhu
										.setBackgroundResource(R.drawable.btn_guanzhu_green);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(parameters);
	}

	/**
	 * 添加关注  <br>
	 * @param id  用户Id
	 */
	public void DoGuanZhu(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", id });
		new DaldevikTask(this, "https://app.musiclessons.example/app/sn/focusinfo/add.do", true) {
			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						// On a "1" result the button switches to the green followed style; if the
						// earlier status check returned "3", it reads as mutual instead.
						if (!StringUtil.isNullWithTrim(re)&&"1".equals(re)) {
							btn_guanzhu.setText("已关注");
							btn_guanzhu.setTextColor(getResources().getColor(
									R.color.edit_color));
							btn_guanzhu
									.setBackgroundResource(R.drawable.btn_guanzhu_green);
							
							if("3".equals(mGuanZhuResult)){
								btn_guanzhu.setText("互相关注");
								btn_guanzhu.setTextColor(getResources()
										.getColor(R.color.edit_color));
								btn_guanzhu.setBackgroundResource(R.drawable.btn_guanzhu_green);
							}else{
								btn_guanzhu.setText("已关注");
								btn_guanzhu.setTextColor(getResources()
										.getColor(R.color.edit_color));
								btn_guanzhu.setBackgroundResource(R.drawable.btn_guanzhu_green);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(parameters);
	}

	/**
	 * 取消关注  <br>
	 * @param id  用户Id
	 */
	public void DoCancalGuanZhu(String id) {
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", id });
		new DaldevikTask(this, "https://app.musiclessons.example/app/sn/focusinfo/remove.do", true) {
			@Override
			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						// On "1" the button goes back to the white add-follow state, whose text
						// onClick later matches in order to follow again.
						if (!StringUtil.isNullWithTrim(re)&&"1".equals(re)) {
							btn_guanzhu.setText("加关注");
							btn_guanzhu.setTextColor(getResources().getColor(
									R.color.white));
							btn_guanzhu
									.setBackgroundResource(R.drawable.btn_guanzhu_white);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(parameters);
	}
	
	/**
	 * 视频赞状态  <br>
	 * @param id  视频Id
	 */
	private void praiseStatus(String id) {
		// Sent through the xUtils client. A failure is only logged, leaving mVideoPraiseStatus at
		// 0, so the like button would then send a like.
		RequestParams rParams = new RequestParams();
		rParams.addBodyParameter("id", id);
		DaldevikHttpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				"http://app.musiclessons.example/app/mt/videopraise/haspraise.do", rParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						SLog.d("DaldevikHttpUtils",
								"onFailure errorCode:" + error.getExceptionCode()
										+ " msg:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String resResult=responseInfo.result;
						SLog.e("DaldevikHttpUtils", "resResult="+resResult);
						if(!StringUtil.isNullWithTrim(resResult)){
							 JSONObject  jsonobj;
							try {
								jsonobj = new JSONObject(resResult);
								String re= jsonobj.optString("result");
								// "Y" marks the video as liked and turns the icon green; any other
								// result marks it unliked.
								if(re!=null&&re.equals("Y")){
									//已赞
									mVideoPraiseStatus=1;
									iv_play_zan.setImageResource(R.drawable.play_zan_icon_green);
								}else{
									//未赞
									mVideoPraiseStatus=0;
									iv_play_zan.setImageResource(R.drawable.play_zan_icon);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}
				});

	}
	
	/**
	 * 赞  <br>
	 * @param id  视频Id
	 */
	private void praiseAdd(String id) {
		RequestParams rParams = new RequestParams();
		rParams.addBodyParameter("id", id);
		DaldevikHttpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				"http://app.musiclessons.example/app/mt/videopraise/add.do", rParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						SLog.d("DaldevikHttpUtils",
								"onFailure errorCode:" + error.getExceptionCode()
										+ " msg:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String resResult=responseInfo.result;
						SLog.e("DaldevikHttpUtils", "resResult="+resResult);
						if(!StringUtil.isNullWithTrim(resResult)){
							 JSONObject  jsonobj;
							try {
								jsonobj = new JSONObject(resResult);
								String re= jsonobj.optString("result");
								// Only a "Y" result changes state; the count goes up locally
								// rather than being read again, so 12 becomes 13.
								if(re!=null&&re.equals("Y")){
									//已赞
									mVideoPraiseStatus=1;
									iv_play_zan.setImageResource(R.drawable.play_zan_icon_green);
									mVideoPraiseCount=mVideoPraiseCount+1;
									tv_play_zan_count.setText(String.valueOf(mVideoPraiseCount));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}
				});

	}
	
	/**
	 * 取消赞  <br>
	 * @param id  视频Id
	 */
	private void praiseRemove(String id) {
		RequestParams rParams = new RequestParams();
		rParams.addBodyParameter("id", id);
		DaldevikHttpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				"http://app.musiclessons.example/app/mt/videopraise/remove.do", rParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						SLog.d("DaldevikHttpUtils",
								"onFailure errorCode:" + error.getExceptionCode()
										+ " msg:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String resResult=responseInfo.result;
						SLog.e("DaldevikHttpUtils", "resResult="+resResult);
						if(!StringUtil.isNullWithTrim(resResult)){
							 JSONObject  jsonobj;
							try {
								jsonobj = new JSONObject(resResult);
								String re= jsonobj.optString("result");
								// Mirrors praiseAdd: on "Y" the icon reverts and the local count
								// drops by one, so 13 goes back to 12.
								if(re!=null&&re.equals("Y")){
									//未赞
									mVideoPraiseStatus=0;
									iv_play_zan.setImageResource(R.drawable.play_zan_icon);
									mVideoPraiseCount=mVideoPraiseCount-1;
									tv_play_zan_count.setText(String.valueOf(mVideoPraiseCount));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}
				});

	}

	/**
	 * 播放视频 <br>
	 * @param videoUrl
	 */
	public void videoPlay(String videoUrl) {
		// The path is set before starting. The MediaController is attached but kept invisible, so
		// ll_playcontroller is the bar the user sees.
		sf_play.setVideoPath(videoUrl);
		mediaco.setVisibility(View.INVISIBLE);
		mediaco.setMediaPlayer(sf_play);
		mediaco.show();
		sf_play.setMediaController(mediaco);
		sf_play.requestFocus();
		videoStart();
	}

	/**
	 * 视频开始播放  <br>
	 * 
	 */
	public void videoStart() {
		sf_play.setVisibility(View.VISIBLE);
		iv_video_img.setVisibility(View.INVISIBLE);
		sf_play.start();
		// playFlag must be true before progress() starts its thread, or the polling loop would
		// exit at once.
		playFlag = true;
		pauseFlag = false;
		iv_recordcourse_start.setImageResource(R.drawable.recordcourse_stop);
		progress();
		// Showing the bar while playing also arms the five-second auto-hide.
		showControView();
	}

	/**
	 * 视频暂停  <br>
	 * 
	 */
	public void videoPause() {
		sf_play.pause();
		// Clearing playFlag ends the progress thread's loop; pauseFlag makes the next play tap
		// resume rather than reload.
		playFlag = false;
		pauseFlag = true;
		iv_recordcourse_start
				.setImageResource(R.drawable.recordcourse_start_new);
	}

	/**
	 * 视频停止  <br>
	 * 
	 */
	public void videoStop() {
		sf_play.setVisibility(View.INVISIBLE);
		iv_video_img.setVisibility(View.VISIBLE);
		// Playback is released, and with pauseFlag false the next play tap goes through videoPlay
		// with a freshly built URL.
		sf_play.stopPlayback();
		playFlag = false;
		pauseFlag = false;
		iv_recordcourse_start
				.setImageResource(R.drawable.recordcourse_start_new);
		sb_progress.setProgress(0);
		// With playFlag false the bar stays visible and is not auto-hidden.
		showControView();
	}

	private void progress() {
		// Polls about every 10 ms until playFlag clears, mapping position to a percentage from 0
		// to 100: 30000 ms into a 120000 ms video gives 30000 * 100 / 120000 = 25. A duration of 0
		// leaves the bar at 0.
		new Thread() {
			public void run() {
				try {
					while (playFlag) {
						if (playFlag) {
							int currentPosition = sf_play.getCurrentPosition();
							int duration = sf_play.getDuration();
							int percent = 0;
							if (duration != 0) {
								percent = currentPosition * 100 / duration;
							}
							sb_progress.setProgress(percent);
						}
						this.sleep(10);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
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
		// Converts the bar's 0 to 100 value back to milliseconds in double arithmetic: 40 on a
		// 120000 ms video seeks to 48000. Seeking happens only when the finger lifts, not while
		// dragging.
		sf_play.seekTo((int) ((double) seekBar.getProgress()
				* sf_play.getDuration() / 100));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Returns to the stopped state with the cover image and an empty bar, then shows a toast.
		videoStop();
		ToastMaster.popTextToast(this, "播放结束");
	}

	/**
	 * 设置屏幕朝向 <br>
	 */
	private void screenOrientation() {
		SLog.v("LivePlayActivity", "screenOrientation screenWidth  " + screenWidth);
		SLog.v("LivePlayActivity", "screenOrientation screenHeight  " + screenHeight);
		
		// Decided by the requested orientation rather than the current configuration, so it
		// follows the setRequestedOrientation calls made by the tilt handler, the stretch button
		// and onBack.
		if(isScreenPortrait()){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) play_area.getLayoutParams();
			params.width = play_width;
			params.height = play_height;
			play_area.setLayoutParams(params);
			sf_play.setViewSize(play_width, play_height);
			llayout_comment_send.setVisibility(View.VISIBLE);
			iv_stretch.setBackgroundResource(R.drawable.full_screen);
		} else{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) play_area.getLayoutParams();
			// Landscape swaps the stored portrait sizes so the video fills the rotated screen: a
			// 1080 by 1920 portrait screen gives a 1920 by 1080 area.
			params.width = screenHeight;
			params.height = screenWidth;
			play_area.setLayoutParams(params);
			sf_play.setViewSize(screenHeight, screenWidth);
			// The comment row is hidden in landscape, and an empty reply target and the keyboard
			// are dropped with it.
			llayout_comment_send.setVisibility(View.GONE);
			iv_stretch.setBackgroundResource(R.drawable.stretch);
			
			if(et_dopl.getText().toString().equals("")){
            	clearCommentInput();
            }
			hideSoftInput();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When the activity gets this callback instead of being recreated, the play area is
		// resized here for the new orientation.
		screenOrientation();
	}

	/**
	 * 重载onPause方法 <br>
	 * 
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SLog.v("LivePlayActivity", "onPause()");
		// 注销监听；
		sm.unregisterListener(listener);
		// The tracking listener stops as well; onResume registers both listeners again.
		sm1.unregisterListener(listener1);
	}

	/**
	 * 重载onStart方法 <br>
	 * 
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 重载onRestart方法 <br>
	 * 
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 重载onStop方法 <br>
	 * 
	 */
	@Override
	protected void onStop() {
		super.onStop();
		SLog.v("LivePlayActivity", "onStop()");
		// Pausing rather than stopping keeps the position, so a play tap after returning resumes
		// in place.
		if (playFlag) {
			videoPause();
		}
	}

	/**
	 * 重载onResume方法 <br>
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SLog.v("LivePlayActivity", "onResume()");
		// Registers both listeners again, which also re-enables the rotating listener after a
		// manual toggle removed it.
		if (sm != null) {
			sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		}
		if (sm1 != null) {
			sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * 重载onDestroy方法 <br>
	 * 
	 */
	@Override
	protected void onDestroy() {
		SLog.v("LivePlayActivity", "onDestroy()");
		// Stops playback, which also ends the progress thread, releases both sensor listeners and
		// cancels the pending hide timer.
		videoStop();
		if (sm != null) {
			sm.unregisterListener(listener);
		}
		if (sm1 != null) {
			sm1.unregisterListener(listener1);
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 *  方向传感器 <br>
	 *  
	 */
	public class OrientationSensorListener implements SensorEventListener {
		/**
		 * Indices of the x, y and z axes in the accelerometer values array.
		 */
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;
		/**
		 * Reported when the device lies too flat for a reliable angle; -1 matches none of the
		 * handler's ranges.
		 */
		public static final int ORIENTATION_UNKNOWN = -1;

		private Handler rotateHandler;

		public OrientationSensorListener(Handler handler) {
			// Angles go to this handler rather than being applied here; the activity passes its
			// own main-thread handler.
			rotateHandler = handler;
		}

		public void onAccuracyChanged(Sensor changedSensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// Reports only while the pose seen by the second listener differs from the requested
			// orientation, that is, while the device has been turned away from what the screen
			// shows.
			if (sensor_flag != stretch_flag) {
				float[] values = event.values;
				int orientation = ORIENTATION_UNKNOWN;
				float X = -values[_DATA_X];
				float Y = -values[_DATA_Y];
				float Z = -values[_DATA_Z];
				// Held upright, values are about (0, 9.8, 0), so Y is -9.8, atan2(9.8, 0) is 90
				// degrees and orientation becomes 0. Lying flat gives a large Z, and the angle is
				// skipped.
				float magnitude = X * X + Y * Y;
				// Don't trust the angle if the magnitude is small compared to
				// the z value
				if (magnitude * 4 >= Z * Z) {
					// The test passes when X squared plus Y squared is at least a quarter of Z
					// squared, meaning the screen is tilted about 27 degrees or more from flat.
					float OneEightyOverPi = 57.29577957855f;
					// Converts radians to degrees; 90 minus the result makes 0 the upright pose,
					// and the loops fold it into 0 to 359. Values of about (9.8, 0, 0) give X
					// -9.8, an angle of 180 and an orientation of -90, which folds to 270.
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
					// Sends message 888 with the angle in arg1, or -1 when the angle was not
					// trusted.
					rotateHandler.obtainMessage(888, orientation, 0)
							.sendToTarget();
				}
			}
		}
	}

	/**
	 *  方向传感器2<br>
	 *  
	 */
	public class OrientationSensorListener2 implements SensorEventListener {
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;
		public static final int ORIENTATION_UNKNOWN = -1;

		/**
		 * Keeps no reference to the handler; this listener posts no messages.
		 */
		public OrientationSensorListener2(Handler handler) {

		}

		public void onAccuracyChanged(Sensor changedSensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;
			float X = -values[_DATA_X];
			float Y = -values[_DATA_Y];
			float Z = -values[_DATA_Z];
			// Same angle computation as OrientationSensorListener, but it runs on every event and
			// only updates sensor_flag.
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
			// Around 270 marks a landscape pose and around 0 a portrait pose; other bands and the
			// exact values 0, 45, 225 and 315 leave sensor_flag unchanged.
			if (orientation > 225 && orientation < 315) {
				sensor_flag = false;
			} else if (orientation > 315 && orientation < 360 || orientation > 0
					&& orientation < 45) {
				sensor_flag = true;
			}

			// Once the pose matches the requested orientation again, the rotating listener is
			// registered again, so after a manual toggle automatic rotation resumes only after the
			// user turns the device to match.
			if (stretch_flag == sensor_flag) {
				sm.registerListener(listener, sensor,
						SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	/**
	 *  方向传感器处理<br>
	 *  
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread, where orientation and view changes are allowed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 888:
				int orientation = msg.arg1;
				// Only the 225 to 315 band and the 315 to 360 or 0 to 45 bands request a change;
				// other angles and -1 only hide the controls.
				if (orientation > 45 && orientation < 135 || orientation > 135
						&& orientation < 225) {
					// 不处理
				} else if (orientation > 225 && orientation < 315) {
					// 横屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					// Both flags are set equal, so the first listener stays silent until the
					// second detects a different pose.
					sensor_flag = false;
					stretch_flag = false;
				} else if (orientation > 315 && orientation < 360 || orientation > 0
						&& orientation < 45) {
					// 竖屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					sensor_flag = true;
					stretch_flag = true;
				}
				// 继续执行，隐藏控制栏
			case 999:
				// Reached from the auto-hide timer and, by fall-through, after every tilt message;
				// hiding still only happens while playing.
				hideControView();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 系统back键处理  <br>
	 * {@inheritDoc}
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on key down and sent to onBack, so in landscape it returns to portrait
		// instead of closing; other keys and actions go to the superclass.
		boolean ret = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBack();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_recordcourse_start:
			// Three states: playing pauses, paused resumes in place, and stopped builds the stream
			// URL from the video id and code, then loads it.
			if (playFlag) {
				videoPause();
			} else {
				if (pauseFlag) {
					videoStart();
				} else {
					if (videoEntity != null) {
						String id = videoEntity.getId();
						String videoCode = videoEntity.getVideoCode();
						mVideoUrl = "http://vod.musiclessons.example/mt/video/" + id + "/"
								+ videoCode;
						videoPlay(mVideoUrl);
					} else {
						ToastMaster.popTextToast(FoundDetailPlayActivity.this, "视频信息无效");// 创建提示
					}
				}
			}
			break;
		case R.id.iv_stretch:
			// A manual toggle silences the rotating listener so tilt cannot undo the choice; the
			// tracking listener registers it again once the device pose matches.
			sm.unregisterListener(listener);
			if (isScreenPortrait()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				stretch_flag = false;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				stretch_flag = true;
			}
			break;
		case R.id.btn_guanzhu:
			if (videoEntity != null) {
				if ("已关注".equals(btn_guanzhu.getText().toString())||"互相关注".equals(btn_guanzhu.getText().toString())) {
					DoCancalGuanZhu(videoEntity.getCreatedBy());
				} else if ("加关注".equals(btn_guanzhu.getText().toString())) {
					DoGuanZhu(videoEntity.getCreatedBy());
				}
			}
			break;
		case R.id.llayout_play_share:
			if(videoEntity!=null){
				String shareTitle=videoEntity.getVideoTitle();
				// The share link inserts the video id, while the text and image are fixed for
				// every video.
				String shareUrl="http://www.musiclessons.example/mt/load_"+videoEntity.getId()+".html";
				String shareContent="还没参加《我是MT》音乐技能大赛，Are you ok?\n分享自 @示例学堂";
				String shareImageUrl="http://static.musiclessons.example/app/images/mtShareImg.png";
				ShareUtils.getInstance(this).createDialog(shareTitle, shareUrl, shareContent, shareImageUrl, new String[]{shareImageUrl});
			}
			break;
		case R.id.llayout_play_zan://赞视频
			if(videoEntity!=null){
				// mVideoPraiseStatus chooses between unlike and like; it changes only after the
				// server confirms.
				if(mVideoPraiseStatus==1){
					praiseRemove(videoEntity.getId());
				}else{
					praiseAdd(videoEntity.getId());
				}
			}
			break;
		case R.id.rl_recommend_start_1:
			if (recommendId1 != null) {
				// This screen finishes first and a new one opens for the recommended id, so back
				// does not return here.
				finish();
				launch(this, recommendId1);
			}
			break;
		case R.id.rl_recommend_start_2:
			if (recommendId2 != null) {
				finish();
				launch(this, recommendId2);
			}
			break;
		case R.id.tv_send:
			// mSendType picks reply or new comment; text is trimmed, and blank text sends nothing.
			if(mSendType==1){
				if(mCommentEntity!=null){
					String conent=et_dopl.getText().toString().trim();
					if(!StringUtil.isNullWithTrim(conent)){
						replyPingLun(mCommentEntity.getId(),conent);
						clearCommentInput();
						hideSoftInput();
						// After sending, the box is reset and the list scrolls to the first row
						// after the header rows.
						lv_pl.setSelection(lv_pl.getHeaderViewsCount());
					}
				}
			}else{
				if(videoEntity!=null){
					String conent=et_dopl.getText().toString().trim();
					if(!StringUtil.isNullWithTrim(conent)){
						doPingLun(videoEntity.getId(),conent);
						clearCommentInput();
						hideSoftInput();
						lv_pl.setSelection(lv_pl.getHeaderViewsCount());
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	private void hideSoftInput(){
		InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard for this window, using the comment box's window token.
		imm.hideSoftInputFromWindow(et_dopl.getWindowToken(), 0); 
	}
	
	
	private void clearCommentInput(){
        // Posted to handler rather than run at once, so it runs after the current keyboard, scroll
        // or click callback returns. It resets the text, the hint and the send mode to a new
        // comment.
        handler.post(new Runnable() {
			
			@Override
			public void run() {
				 et_dopl.setText("");
				 et_dopl.setHint("评论");
			     mSendType=0;
			}
		});
	}
	
	
   private void showSelecteDialog(){
    	// A single option at position 0, which asks for confirmation before deleting.
    	String[] items={"删除"};
    	SelecteDialog dialog=new SelecteDialog(this,items);
    	dialog.setOnItemClickListener(new SelecteDialog.OnItemClickListener() {
			
			@Override
			public void onItemClick(View parent, View view, int position) {
				switch (position) {
				case 0:
					showDialog("确认删除吗？");
					break;

				default:
					break;
				}
			}
		});
    	dialog.show();
    }
    
    private void showDialog(String msg){
    	MessageDialog msgDialog=new MessageDialog(this);
		msgDialog.setMessage(msg);
		msgDialog.setBtn2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes whatever mCommentEntity holds when the confirm button is pressed, which
				// is the long-pressed comment unless a later tap replaced it.
				deletePingLun(mCommentEntity.getId());
			}
		});
		msgDialog.show();
		
    }
	
    private boolean isScreenPortrait(){
    	// Reflects the last requested orientation, which can differ from the actual one until the
    	// system applies the request.
    	return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
    
    
    private void onBack(){
         // In landscape, back returns to portrait and silences the rotating listener, like the
         // stretch button; only in portrait does it pause playback and close the screen.
         if (!isScreenPortrait()) {
    		sm.unregisterListener(listener);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			stretch_flag = true;
		}else{
			videoPause();
			finish();
		}
    }
  
    public static void launch(Context context,String videoId){
 		// Starts this screen for a video id; onCreate reads the id back under KEY_VIDEO_ID.
 		Intent intent=new Intent(context, FoundDetailPlayActivity.class);
 		intent.putExtra(KEY_VIDEO_ID, videoId);
 		context.startActivity(intent);
 	}
    
}
