/*
 * Plays a lecturer's live video stream in a player that switches between portrait and landscape,
 * with a details pane and a chat-room interaction pane below it. On creation it builds a channel
 * id from the course, period and lecturer ids and joins the chat room named in
 * FTApplication.roomName. It then asks the stream-state service whether the stream is live, and a
 * live state leads to a play-URL request and then to playback. Two accelerometer listeners share
 * the stretch_flag and sensor_flag fields with a Handler to rotate the screen automatically, while
 * the stretch button and back key rotate it by hand. Chat packets can end the lesson, stop
 * playback or restart it.
 */
package cn.daldevik.latte.activity.mysubject.newopencl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.entity.OpenCl;
import cn.daldevik.latte.http.DaldevikHttpUtils;
import cn.daldevik.latte.im.manager.ContacterManager;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.MetronomeDialog;
import cn.daldevik.latte.widget.VideoView2;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NavigationConfig(isShow = false, titleId = R.string.kecheng_detail)
public class LivePlayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate and written by launch; KEY_LESSON_NAME is also reused as
     * the argument key handed to the details fragment.
     */
    public final static String KEY_OPENCL = "key_OpenCl";
    public static final String KEY_PERIOD_INDEX = "key_period_index";
    public static final String KEY_PERIOD_ID = "key_period_id";
    public static final String KEY_LESSON_NAME = "key_lesson_name";

    private OpenCl op;
    private int screenWidth, screenHeight;// 屏幕高宽
    /**
     * Portrait player size: the full screen width and a 16:9 height, both computed in init.
     */
    private int play_width, play_height;// 播放器宽高
    private RelativeLayout play_area;
    private LinearLayout ll_playcontroller;
    private ImageView iv_stretch;// 拉伸视图
    private LinearLayout bottom_layout;
    private TextView tv_detail, tv_hudong;
    private LinearLayout ll_handsup;
    private LinearLayout ll_metronome;

    private VideoView2 sf_play;// 播放视图
    private MediaController mediaco;

    private SensorManager sm;
    private SensorManager sm1;
    private Sensor sensor;
    private Sensor sensor1;
    /**
     * Chat room joined in init; null when FTApplication.roomName is empty or the join returned
     * null, and cleared again in onDestroy.
     */
    public MultiUserChat mUserChat;

    private boolean stretch_flag = true;// true是竖屏，false是横屏

    /**
     * Orientation last seen by the secondary listener, on the same scale as stretch_flag (true for
     * the portrait range); the primary listener only acts while the two flags differ.
     */
    private boolean sensor_flag = true;

    private String mCourseId;
    private String mLecturerId;
    private String mPeriodId;
    private String mChannelId;
    private String mLessonName;

    /**
     * Static, so it is shared by every instance and overwritten by each onCreate; getDataPeriodId
     * uses it as the index into the returned lesson items.
     */
    private static int choosePeriodIndex = 0;
    private MetronomeDialog mMetroDialog;

    private ImageButton mLeftIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The OpenCl extra must be present, since its ids are read on the next lines; without it
        // this method throws.
        op = (OpenCl) getIntent().getSerializableExtra(KEY_OPENCL);
        choosePeriodIndex = getIntent().getIntExtra(KEY_PERIOD_INDEX, 0);
        mCourseId = op.getId();
        mLecturerId = op.getLecturerId();
        mPeriodId = getIntent().getStringExtra(KEY_PERIOD_ID);
        mLessonName = getIntent().getStringExtra(KEY_LESSON_NAME);
        // Joins course, period and lecturer ids, e.g. course 12, period 5 and lecturer 7 give
        // l_12_5_7; both the stream-state and the play-URL requests send this value.
        mChannelId = "l_" + mCourseId + "_" + mPeriodId + "_" + mLecturerId;
        // initView must run first because init's screenOrientation resizes play_area and sf_play,
        // and init must precede initFragment so the interaction fragment receives the joined room.
        initView();
        init();
        initFragment();
        // 初始化传感器
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Primary listener: posts rotation messages to handler only while the physical and
        // displayed orientations differ.
        listener = new OrientationSensorListener(handler);
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

        sm1 = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Secondary listener: keeps sensor_flag in step with the device and registers the primary
        // listener again once the device matches the displayed orientation, which resumes
        // automatic rotation after a manual switch.
        listener1 = new OrientationSensorListener2(handler);
        sm1.registerListener(listener1, sensor1,
                SensorManager.SENSOR_DELAY_UI);

        // Starts the network chain: stream state, then play URL, then playback.
        getStreamState();
    }

    /**
     * 初始化界面元素
     */
    public void initView() {
        setContentView(R.layout.live_play_screen);

        play_area = (RelativeLayout) findViewById(R.id.play_area);

        ll_playcontroller = (LinearLayout) findViewById(R.id.ll_playcontroller);
        // Alpha 150 of 255 makes the controller background semi-transparent over the video.
        ll_playcontroller.getBackground().setAlpha(150);

        iv_stretch = (ImageView) findViewById(R.id.iv_stretch);
        iv_stretch.setOnClickListener(this);

        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_hudong = (TextView) findViewById(R.id.tv_hudong);
        tv_detail.setOnClickListener(this);
        tv_hudong.setOnClickListener(this);

        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        bottom_layout.getBackground().setAlpha(100);

        ll_handsup = (LinearLayout) findViewById(R.id.ll_handsup);
        ll_metronome = (LinearLayout) findViewById(R.id.ll_metronome);
        ll_handsup.setOnClickListener(this);
        ll_metronome.setOnClickListener(this);

        sf_play = (VideoView2) findViewById(R.id.sf_play);
        // The controller is created here but attached to the video view only in videoPlay, once a
        // URL is known.
        mediaco = new MediaController(this);
        mLeftIcon = (ImageButton) findViewById(R.id.private_nav_left_img);
        mLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    /**
     * 设置窗口
     */
    private void init() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        play_width = screenWidth;
        // 16:9 height from the width, e.g. 1080 wide gives 1080 / 16 * 9 = 607.5, truncated to
        // 607.
        play_height = (int) (((float) (screenWidth)) / 16 * 9);
        // 初始化屏幕显示
        screenOrientation();
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Joins the chat room only when a room name is set; the packet listener then handles
        // lesson-end and stream-status messages.
        if (!"".equals(FTApplication.roomName)) {
            FTApplication app = (FTApplication) this.getApplication();
            mUserChat = ContacterManager.joinRoom(app.my_id, "",
                    FTApplication.roomName, XmppConnectionManager.getInstance()
                            .getConnection());
            if (mUserChat != null) {
                mUserChat.addMessageListener(packetListener);
            }
        }
    }

    private PlayDetailFragment fragment_001;
    private PlayInteractionFragment fragment_002;

    private Fragment mCurrentFragment;

    public static final String PLAY_DETAIL_FRAGMENT_TAG = "PlayDetailFragment";

    public static final String PLAY_INTERACTION_FRAGMENT_TAG = "PlayInteractionFragment";

    /**
     * Adds the interaction fragment first and the details fragment second, so both end up added,
     * only details is shown and mCurrentFragment points at it; the tab handlers in onClick compare
     * against these two instances.
     */
    public void initFragment() {
        Bundle b = new Bundle();
        b.putSerializable(PlayDetailFragment.TO_OPENCL, op);
        b.putString(KEY_LESSON_NAME, mLessonName);
        fragment_001 = new PlayDetailFragment();
        fragment_001.setArguments(b);

        fragment_002 = new PlayInteractionFragment();
        // mUserChat may be null here if no room was joined.
        fragment_002.setMultiUserChat(mUserChat);
        switchFragment(fragment_002);
        switchFragment(fragment_001);

    }

    /**
     * Hides the current fragment, then adds toFragment to frame_details the first time or shows it
     * on later calls; a null target just hides the current one and leaves mCurrentFragment null.
     */
    public void switchFragment(Fragment toFragment) {
        SLog.e("LivePlayActivity", mCurrentFragment + "-----" + toFragment);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Fragments are hidden and shown, never replaced, so their state survives switching.
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }

        if (toFragment != null) {
            if (!toFragment.isAdded()) {
                transaction.add(R.id.frame_details, toFragment);
            } else {
                transaction.show(toFragment);
            }
        }
        transaction.commit();
        mCurrentFragment = toFragment;
    }

    // 获取课程 PeroidId
    public void getDataPeriodId() {
        // Posts the course id, reads items[choosePeriodIndex] for the period id and lesson name,
        // rebuilds mChannelId and restarts the state check. An index beyond the array, a missing
        // key or an unparsable body raises JSONException, which is printed and stops at the
        // failing step without calling getStreamState.
        RequestParams rParams = new RequestParams();
        rParams.addBodyParameter("id", mCourseId);
        String requestUrl = "http://app.musiclessons.example/app/cm/mycourse/loadlivecourselivelesson.do";
        DaldevikHttpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl,
                rParams, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        SLog.d("DaldevikHttpUtils",
                                "onFailure errorCode:" + error.getExceptionCode()
                                        + " msg:" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String resResult = responseInfo.result;
                        SLog.e("DaldevikHttpUtils", "resResult=" + resResult);
                        if (!StringUtil.isNullWithTrim(resResult)) {
                            try {
                                JSONObject reponseObj = new JSONObject(resResult);
                                JSONArray jsonArray = reponseObj
                                        .getJSONArray("items");
                                mPeriodId = jsonArray.getJSONObject(
                                        choosePeriodIndex).getString("id");
                                mLessonName = jsonArray
                                        .getJSONObject(choosePeriodIndex)
                                        .getString("lessonName");
                                mChannelId = "l_" + mCourseId + "_" + mPeriodId
                                        + "_" + mLecturerId;

                                getStreamState();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    // 查询直播流状态
    public void getStreamState() {
        // Asks whether the lecturer's channel is streaming; only a value of "1" in object.state
        // moves on to getPlayUrl. Any other state or a failed request ends the chain without
        // playback, until a type 45 chat packet starts it.
        RequestParams rParams = new RequestParams();
        rParams.addQueryStringParameter("userId", mLecturerId);
        rParams.addQueryStringParameter("channelId", mChannelId);
        rParams.addQueryStringParameter("businessId", "10001");
        String requestUrl = "http://www.musiclessons.example/rs/livestreamroomstreamstate/search.do";
        DaldevikHttpUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, requestUrl,
                rParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        SLog.d("DaldevikHttpUtils",
                                "onFailure errorCode:" + error.getExceptionCode()
                                        + " msg:" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String resResult = responseInfo.result;
                        SLog.e("DaldevikHttpUtils", "resResult=" + resResult);
                        if (!StringUtil.isNullWithTrim(resResult)) {
                            try {
                                JSONObject reponseObj = new JSONObject(resResult);
                                String state = reponseObj.getJSONObject(
                                        "object").getString("state");
                                if (state.equals("1"))
                                    getPlayUrl();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    // 获取流媒体播放地址
    public void getPlayUrl() {
        // Requests the stream's base URL; the reply's uuid, channelid and playurl fields feed
        // makePlayUrl. optString yields an empty string for missing fields, and a playurl with no
        // dot returns early because makePlayUrl needs a file extension.
        RequestParams rParams = new RequestParams();
        rParams.addQueryStringParameter("uuid", mLecturerId);
        rParams.addQueryStringParameter("channelid", mChannelId);
        rParams.addQueryStringParameter("roomtype", "2");
        rParams.addQueryStringParameter("clienttype", "1");
        rParams.addQueryStringParameter("clientver", "5");
        String requestUrl = "http://accesssvr.musiclessons.example/GetStreamPlayURLReq";
        DaldevikHttpUtils.getHttpUtils().send(HttpRequest.HttpMethod.GET, requestUrl,
                rParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        SLog.d("DaldevikHttpUtils",
                                "onFailure errorCode:" + error.getExceptionCode()
                                        + " msg:" + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String resResult = responseInfo.result;
                        SLog.e("DaldevikHttpUtils", "resResult=" + resResult);
                        if (!StringUtil.isNullWithTrim(resResult)) {
                            try {
                                JSONObject resJobj = new JSONObject(resResult);
                                String uuid = resJobj.optString("uuid");
                                String channelId = resJobj
                                        .optString("channelid");
                                String playurl = resJobj.optString("playurl");
                                if (playurl.lastIndexOf('.') < 0) {
                                    return;
                                }
                                String url = makePlayUrl(playurl, uuid,
                                        channelId, 2);
                                videoPlay(url);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Keeps playUrl up to and including its last slash, takes the extension from its last dot, and
     * puts the generated stream name between them. Example: a/b/c.m3u8 with uuid 7 and channel
     * l_12_5_7 becomes a/b/ALL_LIVE_7_l_12_5_7.m3u8. With no slash the prefix is empty, since
     * lastIndexOf gives -1 and substring(0, 0) is empty.
     */
    private String makePlayUrl(String playUrl, String uuid, String channelId,
                               int roomType) {
        String pre = playUrl
                .substring(0, playUrl.lastIndexOf('/') + 1);
        String suf = playUrl.substring(playUrl.lastIndexOf('.'),
                playUrl.length());
        String xUrl = makeUrl36T(uuid, channelId, roomType);

        String url = pre + xUrl + suf;
        SLog.e("LivePlayActivity", "playUrl:" + url);
        return url;
    }

    /**
     * Room type 2, which is the value getPlayUrl passes, gives the ALL_LIVE_ prefix; any other
     * value gives P2P_LIVE_.
     */
    private String makeUrl36T(String uuid, String channelId, int roomType) {
        StringBuilder sb = new StringBuilder();
        sb.append((roomType == 2 ? "ALL_LIVE_" : "P2P_LIVE_"));
        sb.append(uuid).append("_").append(channelId);
        return sb.toString();
    }

    /**
     * 播放视频流媒体
     *
     * @param videoUrl
     */
    public void videoPlay(String videoUrl) {
        // Sets the path, attaches the controller while keeping it invisible, and starts playback;
        // reached from the play-URL success callback.
        sf_play.setVideoPath(videoUrl);
        mediaco.setVisibility(View.INVISIBLE);
        mediaco.setMediaPlayer(sf_play);
        mediaco.show();

        sf_play.setMediaController(mediaco);
        sf_play.requestFocus();
        sf_play.start();
    }

    public void videoPause() {
        sf_play.pause();
    }

    /**
     * 设置屏幕横竖屏状态
     */
    private void screenOrientation() {
        SLog.v("LivePlayActivity", "screenOrientation screenWidth  " + screenWidth);
        SLog.v("LivePlayActivity", "screenOrientation screenHeight  "
                + screenHeight);
        // 当前为竖屏
        if (isScreenPortrait()) {
            // Chooses the layout from the requested orientation, not from the current
            // configuration. Portrait uses the 16:9 box from init; landscape uses the width and
            // height measured in init, swapped, and also closes an open metronome dialog. Both
            // branches hide bottom_layout and give the stretch button the image for the other
            // mode.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) play_area.getLayoutParams();
            params.width = play_width;
            params.height = play_height;
            play_area.setLayoutParams(params);
            sf_play.setViewSize(play_width, play_height);
            bottom_layout.setVisibility(View.GONE);
            iv_stretch.setBackgroundResource(R.drawable.full_screen);
        }
        // 当前为横屏
        else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) play_area.getLayoutParams();
            params.width = screenHeight;
            params.height = screenWidth;
            play_area.setLayoutParams(params);
            sf_play.setViewSize(screenHeight, screenWidth);
            bottom_layout.setVisibility(View.GONE);
            iv_stretch.setBackgroundResource(R.drawable.stretch);
            if (mMetroDialog != null && mMetroDialog.isShowing()) {
                mMetroDialog.dismiss();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the player layout after each configuration change, such as a rotation
        // requested by the handler or by onClick.
        super.onConfigurationChanged(newConfig);
        // 重新执行屏幕横竖屏处理相关代码
        screenOrientation();
    }

    // 重力感应监听
    private OrientationSensorListener listener;
    private OrientationSensorListener2 listener1;

    /**
     * Tracks physical orientation only: angles between 225 and 315 set sensor_flag to false,
     * angles above 315 or below 45 set it to true, and other readings leave it unchanged.
     */
    public class OrientationSensorListener2 implements SensorEventListener {
        public static final int ORIENTATION_UNKNOWN = -1;
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        @SuppressWarnings("unused")
        private Handler rotateHandler;

        public OrientationSensorListener2(Handler handler) {
            rotateHandler = handler;
        }

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int orientation = ORIENTATION_UNKNOWN;
            float[] values = event.values;
            float X = -values[_DATA_X];
            float Y = -values[_DATA_Y];
            float Z = -values[_DATA_Z];
            // Squared length of the horizontal part of gravity; when it is under a quarter of Z
            // squared the device is too flat to judge, e.g. lying on a table gives X = Y = 0, and
            // orientation stays -1.
            float magnitude = X * X + Y * Y;
            // Don't trust the angle if the magnitude is small compared to
            // the z value
            if (magnitude * 4 >= Z * Z) {
                float OneEightyOverPi = 57.29577957855f; // 180.0f / Pi
                // Example: readings (1, 9.8, 0) give X = -1 and Y = -9.8, atan2(9.8, -1) of about
                // 96 degrees, and 90 - 96 = -6, normalized to 354, a portrait reading; readings
                // (9.8, 0, 0) give 180 degrees and an orientation of 270, a landscape reading.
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
            } else if (orientation > 315 && orientation < 360
                    || orientation > 0 && orientation < 45) {
                sensor_flag = true;
            }
            // Once the device agrees with the displayed orientation, the primary listener is
            // registered again, undoing the unregister done by the stretch button or onBack.
            if (stretch_flag == sensor_flag) {
                sm.registerListener(listener, sensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * Converts readings to an angle the same way as OrientationSensorListener2, but only while
     * sensor_flag and stretch_flag differ. It sends the angle to rotateHandler as message 888 with
     * the angle in arg1, and the handler decides whether to rotate.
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

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (sensor_flag != stretch_flag) {
                int orientation = ORIENTATION_UNKNOWN;
                float[] values = event.values;

                float X = -values[_DATA_X];
                float Y = -values[_DATA_Y];
                float Z = -values[_DATA_Z];
                float magnitude = X * X + Y * Y;
                // Don't trust the angle if the magnitude is small compared
                // to the z value
                if (magnitude * 4 >= Z * Z) {
                    float OneEightyOverPi = 57.29577957855f; // 180.0f / Pi
                    float angle = (float) Math.atan2(-Y, X)
                            * OneEightyOverPi;
                    orientation = 90 - (int) Math.round(angle);
                    // normalize to 0 - 359 range
                    while (orientation >= 360) {
                        orientation -= 360;
                    }
                    while (orientation < 0) {
                        orientation += 360;
                    }
                }
                // A -1 angle from a flat device is sent too; the handler's ranges ignore it.
                if (rotateHandler != null) {
                    rotateHandler.obtainMessage(888, orientation, 0)
                            .sendToTarget();
                }
            }
        }
    }

    /**
     * Created while the activity is constructed, so its messages run on that thread, and rotations
     * and fragment calls happen there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 重力感应旋转
                case 888:
                    int orientation = msg.arg1;
                    // The ranges are open, so angles of exactly 0, 45, 135, 225 or 315 and -1
                    // match no branch. Angles between 45 and 225 are ignored; 225 to 315 switches
                    // to landscape, and above 315 or below 45 switches to portrait. Both switching
                    // branches set the two flags equal, so the primary listener goes quiet.
                    if (orientation > 45 && orientation < 135 || orientation > 135
                            && orientation < 225) {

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
                case 999:
                    // Messages 999 and 998 hide and show the interaction fragment's view through
                    // setJsViewVisible.
                    fragment_002.setJsViewVisible(false);
                    break;
                case 998:
                    fragment_002.setJsViewVisible(true);
                    break;

            }
        }

        ;

    };

    @Override
    protected void onPause() {
        super.onPause();
        SLog.v("LivePlayActivity", "onPause()");
        // Only the primary listener is unregistered; the secondary one stays registered until
        // onDestroy, and onResume registers the primary again.
        sm.unregisterListener(listener);// 解除传感器
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the metronome that onStop paused.
        if (mMetroDialog != null) {
            mMetroDialog.restart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SLog.v("LivePlayActivity", "onStop()");
        // Leaving the foreground pauses the video and finishes the activity, so it ends instead of
        // waiting to be resumed.
        videoPause();
        finish();
        if (mMetroDialog != null) {
            mMetroDialog.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SLog.v("LivePlayActivity", "onResume()");
        if (sm != null) {
            sm.registerListener(listener, sensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onDestroy() {
        SLog.v("LivePlayActivity", "onDestroy()");
        // Releases the player, both sensor listeners, the room's message listener and the room
        // itself, and the metronome before calling the superclass.
        sf_play.stopPlayback();
        if (sm != null) {
            sm.unregisterListener(listener);// 解除传感器
        }
        if (sm1 != null) {
            sm1.unregisterListener(listener1);// 解除传感器
        }
        if (mUserChat != null) {
            mUserChat.removeMessageListener(packetListener);
            packetListener = null;
            mUserChat.leave();
            mUserChat = null;
        }
        if (mMetroDialog != null) {
            mMetroDialog.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes only the back key's down event and routes it to onBack; every other event,
        // including the back key's up event, goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // 横竖拉伸
            case R.id.iv_stretch:
                // The primary listener is removed so the sensor cannot rotate straight back;
                // OrientationSensorListener2 registers it again once the device is held the chosen
                // way.
                sm.unregisterListener(listener);
                if (isScreenPortrait()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    stretch_flag = false;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    stretch_flag = true;
                }
                break;
            // 详情 针对 fragment 处理
            case R.id.tv_detail:
                // A tab acts only when switching to the other fragment, and it swaps the colours
                // and backgrounds of both tabs to mark the selected one.
                if (mCurrentFragment != fragment_001) {
                    tv_detail.setTextColor(getResources().getColor(
                            R.color.white));
                    tv_detail.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.left_normal));
                    tv_hudong.setTextColor(getResources().getColor(
                            R.color.home_textcolor));
                    tv_hudong.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.right_focused));
                    switchFragment(fragment_001);

                }
                break;
            // 互动 针对 fragment 处理
            case R.id.tv_hudong:
                if (mCurrentFragment != fragment_002) {
                    tv_hudong.setTextColor(getResources()
                            .getColor(R.color.white));
                    tv_hudong.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.right_normal));
                    tv_detail
                            .setTextColor(getResources().getColor(
                                    R.color.home_textcolor));
                    tv_detail.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.left_focused));
                    switchFragment(fragment_002);
                }
                break;
            // 举手：向聊天室发送举手消息
            case R.id.ll_handsup:
                FTApplication app = (FTApplication) this.getApplication();
                try {
                    // The hand-raise payload nests one JSON object, serialized as a string, in the
                    // msg field of another object with msgtype 39; the packet listener parses
                    // incoming packets in the same two-level layout.
                    JSONObject msgJObj = new JSONObject();
                    msgJObj.put("MMType", 39);
                    msgJObj.put("RoomID", FTApplication.roomName);
                    msgJObj.put("StudentJid", app.my_id);
                    JSONObject bodyJObj = new JSONObject();
                    bodyJObj.put("msg", msgJObj.toString());
                    bodyJObj.put("msgtype", 39);
                    mUserChat.sendMessage(bodyJObj.toString());
                    if(fragment_002 != null){
                        fragment_002.setJsViewVisible(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 节拍器
            case R.id.ll_metronome:
                showMetronomeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 当前屏幕是否竖屏显示
     *
     * @return
     */
    private boolean isScreenPortrait() {
        // Reflects the last setRequestedOrientation value, not how the device is physically held.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    private void onBack() {
        // In landscape, back returns to portrait instead of leaving, with the primary listener
        // removed as the stretch button does; in portrait it pauses the video and finishes.
        if (!isScreenPortrait()) {
            sm.unregisterListener(listener);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            stretch_flag = true;
        } else {
            videoPause();
            finish();
        }
    }

    private void toastRunOnUiThread(final Context context, final CharSequence text,
                                    final int duration) {
        // Posts the toast to the UI thread, so the packet listener can call it from whichever
        // thread delivers packets.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    private void stopPlaybackOnUiThread() {
        // Stops playback on the UI thread for the same reason as toastRunOnUiThread.
        runOnUiThread(new Runnable() {
            public void run() {
                sf_play.stopPlayback();
            }
        });
    }

    private PacketListener packetListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            // Each packet body is parsed as JSON with a string msg and an int msgtype. A missing
            // body returns early, and a body that fails to parse before msgtype is read leaves
            // type 0, which matches no branch.
            org.jivesoftware.smack.packet.Message xmppMessage = (org.jivesoftware.smack.packet.Message) packet;
            String body = xmppMessage.getBody();
            if (body == null) {
                return;
            }
            String from = xmppMessage.getFrom();
            JSONObject jObj;
            String msg = "";
            int type = 0;
            try {
                jObj = new JSONObject(body);
                msg = jObj.getString("msg");
                type = jObj.getInt("msgtype");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            SLog.d("LivePlayActivity", "PacketListener 消息 " + body + " from "
                    + from + " type"+type);
            // 讲师下课
            if (type == 36) {
                // Types 36 and 44 both show a toast, stop playback on the UI thread and finish the
                // activity.
                toastRunOnUiThread(LivePlayActivity.this,
                        "讲师下课", Toast.LENGTH_SHORT);
                stopPlaybackOnUiThread();
                finish();
            }
            // 讲师暂时离开
            if (type == 44) {
                toastRunOnUiThread(LivePlayActivity.this, "讲师暂时离开",
                        Toast.LENGTH_SHORT);
                stopPlaybackOnUiThread();
                finish();
            }
            // 讲师视频流状态变化
            if (type == 45) {
                try {
                    // For type 45 the msg string is itself JSON, and only updates for this
                    // activity's lecturer count: mediaStatus 1 fetches a fresh play URL, 2 stops
                    // playback, and other statuses are ignored.
                    JSONObject msgJObj = new JSONObject(msg);
                    String lecturerId = msgJObj.getString("lecturerId");
                    if (lecturerId != null
                            && lecturerId.equals(mLecturerId)) {
                        String mediaStatus = msgJObj.getString("mediaStatus");
                        if ("1".equals(mediaStatus)) {
                            toastRunOnUiThread(LivePlayActivity.this, "播放视频开始",
                                    Toast.LENGTH_SHORT);
                            getPlayUrl();
                        } else if ("2".equals(mediaStatus)) {
                            toastRunOnUiThread(LivePlayActivity.this, "视频播放中断",
                                    Toast.LENGTH_SHORT);
                            stopPlaybackOnUiThread();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    };

    private void showMetronomeDialog() {
        FTApplication.isDialog = true;
        // Creates the dialog once and reuses it; each call shows it at the bottom with the full
        // display width and half the display height, e.g. a 1080 x 1920 display gives 1080 x 960.
        if (mMetroDialog == null) {
            mMetroDialog = new MetronomeDialog(this, R.style.MyDialog1);
        }

        mMetroDialog.setCanceledOnTouchOutside(true);
        Window window = mMetroDialog.getWindow();

        window.setGravity(Gravity.BOTTOM); // 设置dialog显示在底部
        window.setWindowAnimations(R.style.mystyle); // 添加动画
        mMetroDialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mMetroDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.height = display.getHeight() / 2;
        mMetroDialog.getWindow().setAttributes(lp);
    }

    public static void launch(Context context, OpenCl op, int periodIndex,
                              String periodId, String lessonName) {
        // Fills every extra that onCreate reads; op must be non-null because onCreate reads its
        // ids at once, and periodId goes into the channel id as given.
        Intent intent = new Intent(context, LivePlayActivity.class);
        intent.putExtra(KEY_OPENCL, op);
        intent.putExtra(KEY_PERIOD_INDEX, periodIndex);
        intent.putExtra(KEY_PERIOD_ID, periodId);
        intent.putExtra(KEY_LESSON_NAME, lessonName);
        context.startActivity(intent);
    }
}
