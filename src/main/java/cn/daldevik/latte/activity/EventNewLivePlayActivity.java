/*
 * Full-screen player for one video address passed in the intent. onCreate builds the views,
 * measures the screen, forces landscape and then plays only an http or https address through
 * VideoView2 with a MediaController. The stretch button switches the requested orientation, and
 * onConfigurationChanged resizes the play area from the sizes taken at launch. Pressing back,
 * tapping the left icon or stopping the activity pauses playback and finishes the screen.
 */
package cn.daldevik.latte.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.widget.VideoView2;

@NavigationConfig(isShow = false, titleId = R.string.kecheng_detail)
public class EventNewLivePlayActivity extends BaseActivity implements OnClickListener {
	/**
	 * Extra key that launch writes and onCreate reads.
	 */
	static final public String KEY_PLAY_URL = "key_play_url";

	protected  static ViewGroup mLayout;
	protected  VideoView2 sf_play;

	/**
	 * 获取屏幕宽度
	 */
	private int screenWidth;
	/**
	 * 获取屏幕高度
	 */
	private int screenHeight;

	/**
	 * 播放器宽度
	 */
	private int play_width;
	/**
	 * 播放器高度
	 */
	private int play_height;

	private LinearLayout ll_playcontroller;
	private ImageView iv_stretch;

	private MediaController mediaco;
	private ImageButton mLeftIcon;

	private RelativeLayout play_area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, which initView calls; Android rejects window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 对View的配置必须在playVideo前完成。
        initView();
        // Runs after initView and before playback, so the sizes and the landscape request are in
        // place when videoPlay starts.
        init();

		Intent i = getIntent();
		String playUrl = i.getStringExtra(KEY_PLAY_URL);

		if (TextUtils.isEmpty(playUrl)) {
			Toast.makeText(this, "没有传入播放地址", Toast.LENGTH_LONG).show();
		} else if (!playUrl.startsWith("http://") && !playUrl.startsWith("https://")) {
			Toast.makeText(this, "请传入正确的播放地址", Toast.LENGTH_LONG).show();
		} else {
			videoPlay(playUrl);
		}

	}

	/**
	 * 初始view
	 */
	public void initView() {

	    // 全屏时的播放界面
        setContentView(R.layout.live_play_screen_landscape_new);

        sf_play = (VideoView2) findViewById(R.id.sf_play);
        mediaco = new MediaController(this);

        iv_stretch = (ImageView) findViewById(R.id.iv_stretch);
        iv_stretch.setOnClickListener(this);
        play_area = (RelativeLayout) findViewById(R.id.play_area);
        ll_playcontroller = (LinearLayout) findViewById(R.id.ll_playcontroller);
        // An alpha of 150 out of 255 leaves the controller background about 59% opaque.
        ll_playcontroller.getBackground().setAlpha(150);

        mLeftIcon = (ImageButton) findViewById(R.id.private_nav_left_img);

		mLeftIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});

    }

	/**
	 * 初始数据
	 */
	private void init() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Taken before the landscape request below takes effect, so these are the dimensions in
		// the orientation at launch.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		play_width = screenWidth;
		// 16:9 height from the width, truncated by the int cast: a width of 1080 gives 1080 *
		// 0.5625 = 607.5, stored as 607.
		play_height = (int) (screenWidth * (9.0f / 16));

		// isScreenPortrait reads this requested value, so after launch the stretch button treats
		// the screen as landscape.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	public void videoPlay(String videoUrl) {

	    sf_play.setVideoPath(videoUrl);

		mediaco.setVisibility(View.INVISIBLE);
		// The controller is bound to the view and shown while invisible, then attached, so the
		// player owns its own controller.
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
	 * 屏幕方向处理
	 */
	private void screenOrientation() {
		SLog.v("EventNewLivePlayActivity", "screenOrientation screenWidth  " + screenWidth);
		SLog.v("EventNewLivePlayActivity", "screenOrientation screenHeight  " + screenHeight);

		// Landscape swaps the launch dimensions: with 1080 x 1920 captured in portrait, the play
		// area becomes 1920 wide and 1080 high.
		if(isScreenPortrait()){//竖屏
			LayoutParams params = (LayoutParams) play_area.getLayoutParams();
			params.width = play_width;
			params.height = play_height;
			play_area.setLayoutParams(params);

			this.sf_play.setViewSize(play_width, play_height);
		}else{//横屏
			LayoutParams params = (LayoutParams) play_area.getLayoutParams();
			params.width = screenHeight;
			params.height = screenWidth;
			play_area.setLayoutParams(params);

			this.sf_play.setViewSize(screenHeight, screenWidth);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Called only when the activity handles orientation changes itself. The branch depends on
		// the requested orientation, not on newConfig.
		screenOrientation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SLog.v("EventNewLivePlayActivity", "onPause()");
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
		SLog.v("EventNewLivePlayActivity", "onStop()");
		// Going to the background ends the screen, so playback is never resumed on return.
		videoPause();
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SLog.v("EventNewLivePlayActivity", "onResume()");
	}

	@Override
	protected void onDestroy() {
	    SLog.v("EventNewLivePlayActivity", "onDestroy()");
		// Releases the player before the base class tears down the activity.
		sf_play.stopPlayback();
		super.onDestroy();
	}


	// 带返回键的处理
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean resule = false;

 		// Only the down event of back is consumed here; its up event and every other key go to
 		// BaseActivity.
 		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
 			onBack();
 			resule = true;
 		}else{
 			resule = super.dispatchKeyEvent(event);
 		}

		return resule;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_stretch: {

                // Any requested value other than portrait counts as landscape, so the first tap
                // after launch requests portrait.
                if (isScreenPortrait()) {// 竖屏设置横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {// 横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                break;
            }
        }
    }

    /**
     * 是否是竖屏
     */
    private boolean isScreenPortrait() {
        boolean resule = false;

        // Reads the requested orientation, not the actual one, so a sensor or unspecified request
        // returns false.
        int reo = getRequestedOrientation();

        if (reo == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            resule = true;
        }
        return resule;
    }


    /**
     * Shared by the back key and the left navigation icon.
     */
    private void onBack(){
    	videoPause();
		this.finish();
    }

    /**
     * Callers should pass an Activity, because the intent carries no new-task flag.
     */
    public static void launch(Context c, String playUrl) {
        Intent i = new Intent(c, EventNewLivePlayActivity.class);
        i.putExtra(KEY_PLAY_URL, playUrl);
        c.startActivity(i);
    }
}
