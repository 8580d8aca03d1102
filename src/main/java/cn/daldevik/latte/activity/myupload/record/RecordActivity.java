/*
 * Records video from the back camera into a fixed .3gp file on external storage, plays it back,
 * and passes its path and a thumbnail to an upload screen. The surface callbacks open the camera
 * preview when the view appears and tear down camera, recorder and player when it goes. The click
 * listener moves the screen through three states (initial, recording, finished) via showView.
 * While recording, a Runnable on a Handler counts seconds and stops everything at ten minutes. An
 * accelerometer listener posts messages to mHandler that switch the requested orientation between
 * portrait and landscape.
 */
package cn.daldevik.latte.activity.myupload.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.ActivitySupport;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.entity.LocalVideo;
import cn.daldevik.latte.utils.ImageUtil;
import cn.daldevik.latte.utils.ToastMaster;

import java.io.File;
import java.io.IOException;

/**
 * Registers itself as the SurfaceView's holder callback in init, so camera setup waits for
 * surfaceCreated and cleanup also runs in surfaceDestroyed, not only in onDestroy.
 */
@NavigationConfig(titleId=R.string.paishe)
public class RecordActivity extends ActivitySupport implements android.view.SurfaceHolder.Callback {
	private ImageView stop;
	private ImageView start;
	private ImageView play;
	private SurfaceView surfaceview;
	private TextView hour, minute, second;
	private TextView tv_chongpai;
	private TextView tv_shiyong;
	private ImageView iv_close;
	/**
	 * Non-null only from a start click until stop, auto-stop, surface loss or destroy; every
	 * teardown path stops, releases and nulls it, so the next start click builds a fresh recorder.
	 */
	private MediaRecorder mediarecorder;
	/**
	 * Kept unlocked after the preview starts so MediaRecorder can take it over; each release path
	 * calls lock() first to reclaim it before stopPreview and release.
	 */
	private Camera camera;
	private LocalVideo localvideo;
	private File file;
	/**
	 * Gates the timer Runnable: while true it reposts itself every second; showView(2) and
	 * showView(3) clear it, which ends the chain on the next run.
	 */
	private boolean isTiming = false;
	/**
	 * True only after prepare and start succeed; onConfigurationChanged reads it to decide whether
	 * the camera must be locked before its display orientation changes.
	 */
	private boolean isRecorder = false;
	private SurfaceHolder surfaceHolder;

	private String video_name;
	/**
	 * Elapsed recording seconds, incremented by the timer task and reset by timeInit; the hour,
	 * minute and second values are all derived from it.
	 */
	int seconds;
	int hours, minutes, secondOfMinute, minuteOfHour, hoursRemainder;
	private Sensor sensor;
	private SensorManager sm;
	private OrientationSensorListener listener;
	/**
	 * Read once in init, in whatever orientation the screen had then; the player gets the two
	 * values swapped whenever the screen is landscape.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	private FrameLayout top_framelayout;
	private FrameLayout bottom_framelayout;
	MoviePlayer mPlayer;
	/**
	 * Makes the play button toggle between start and stop; reset to false by the completion
	 * message, re-shoot, surface loss and destroy.
	 */
	private boolean isPlay = false;
	private ImageView iv_reddian;
	public static String imageName4Server="";
	private String type = "";
	private String mName="";
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:// 播放完成
				isPlay = false;
				break;
			case 888:// 旋转的角度更改的时候
				int orientation = msg.arg1;
				// Angles between 45 and 225 leave the requested orientation unchanged; exact
				// boundary values such as 45, 135, 225 and 315 match no branch at all.
				if ((orientation > 45 && orientation < 135) || (orientation > 135 && orientation < 225)) {// 这些角度不改变方向
				
				} else if (orientation > 225 && orientation < 315) {// 变化为横屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {// 变化为竖屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
			case 2:
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);

				if (isScreenPortrait()) {
					camera.setDisplayOrientation(90);
				}

				try {
					// 通过SurfaceView显示取景画面
					camera.setPreviewDisplay(surfaceHolder);
				} catch (IOException e) {
					e.printStackTrace();
				}
				camera.startPreview();
				// Unlocking after startPreview hands the camera to MediaRecorder, which setCamera
				// needs before recording can start.
				camera.unlock();
				break;
			}
		};
	};
	private Handler handler = new Handler();
	/**
	 * Example: after 3725 ticks, hours is 1, minuteOfHour is (3725 % 3600) / 60 = 2 and
	 * secondOfMinute is 125 % 60 = 5, shown as 01:02:05. Below 60 seconds only the second field is
	 * rewritten, since the others still show the zeros from timeInit.
	 */
	private Runnable task = new Runnable() {
		public void run() {
			if (isTiming) {
				// Reposting before the update keeps a one-second cadence, and the chain continues
				// only while isTiming holds.
				handler.postDelayed(this, 1000);
				seconds++;
				if (seconds < 60) {
					second.setText(format(seconds));
				} else if (seconds < 60 * 60) {
					minutes = seconds / 60;
					secondOfMinute = seconds % 60;
					minute.setText(format(minutes));
					second.setText(format(secondOfMinute));

				} else {
					hours = seconds / (60 * 60);
					minuteOfHour = (seconds % (60 * 60)) / 60;
					secondOfMinute = (seconds % (60 * 60)) % 60;
					hour.setText(format(hours));
					minute.setText(format(minuteOfHour));
					second.setText(format(secondOfMinute));
				}
			}
			// 录制达到10分钟时自动停止
			if (seconds >= 60 * 10) {
				showView(2);
				if (mediarecorder != null) {
					// 停止
					try {
						mediarecorder.stop();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					// 释放
					mediarecorder.release();
					mediarecorder = null;
				}
				if (camera != null) {
					camera.lock();
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				isRecorder = false;
			}
		}
	};

	/**
	 * Latch shared with OrientationSensorListener so one 888 message is sent per change between
	 * landscape and portrait rather than one per sensor event; starting true means portrait counts
	 * as last reported.
	 */
	private boolean sensor_flag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myupload_record);
		type = getIntent().getStringExtra("voice_type");
		mName = getIntent().getStringExtra("voice_name");
		init();
		// The listener posts to mHandler, and onDestroy unregisters it first.
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(mHandler);
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void init() {
		ToastMaster.popTextToast(this, "上传视频不得超过10分钟");
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		iv_reddian = (ImageView) findViewById(R.id.iv_reddian);
		hour = (TextView) findViewById(R.id.mediarecorder_TextView01);
		minute = (TextView) findViewById(R.id.mediarecorder_TextView03);
		second = (TextView) findViewById(R.id.mediarecorder_TextView05);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new RecordClickListener());
		tv_chongpai = (TextView) findViewById(R.id.tv_chongpai);
		tv_chongpai.setOnClickListener(new RecordClickListener());
		tv_shiyong = (TextView) findViewById(R.id.tv_shiyong);
		tv_shiyong.setOnClickListener(new RecordClickListener());
		top_framelayout = (FrameLayout) this.findViewById(R.id.top_framelayout);
		bottom_framelayout = (FrameLayout) this.findViewById(R.id.bottom_framelayout);
		// A drawable alpha of 150 out of 255 makes the top and bottom bars partly see-through over
		// the preview.
		top_framelayout.getBackground().setAlpha(150);
		bottom_framelayout.getBackground().setAlpha(150);
		start = (ImageView) findViewById(R.id.iv_start);
		stop = (ImageView) findViewById(R.id.iv_stop);
		play = (ImageView) findViewById(R.id.iv_play);
		start.setOnClickListener(new RecordClickListener());
		stop.setOnClickListener(new RecordClickListener());
		surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
		// 获得句柄
		SurfaceHolder holder = surfaceview.getHolder();
		// 添加回调
		holder.addCallback(this);
		// 设置类型
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Sized to the screen here; onConfigurationChanged, surfaceCreated and re-shoot swap width
		// and height for landscape.
		mPlayer = new MoviePlayer(this);

		mPlayer.setViewSize(mScreenWidth, mScreenHeight);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Message 1 resets isPlay on the main thread, so the next play click starts
				// playback again instead of stopping it.
				mHandler.sendEmptyMessage(1);
			}
		});
		play.setOnClickListener(new RecordClickListener());

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When not recording, the camera is unlocked after preview, so it is locked to change its
		// display orientation and unlocked again for the recorder.
		if (!isRecorder) {// 非录像状态时屏幕旋转，改变相机方向
			if (camera != null) {
				camera.lock();
				if (isScreenPortrait()) {
					camera.setDisplayOrientation(90);
				} else {
					camera.setDisplayOrientation(0);
				}
				camera.unlock();
			}
		} else {
			// While recording, the camera belongs to the recorder and its orientation is set
			// without locking.
			if (isScreenPortrait()) {
				camera.setDisplayOrientation(90);
			} else {
				camera.setDisplayOrientation(0);
			}
		}

		if (isScreenPortrait()) {
			mPlayer.setViewSize(mScreenWidth, mScreenHeight);
		} else {
			mPlayer.setViewSize(mScreenHeight, mScreenWidth);
		}
	}

	private void setFlickerAnimation(ImageView iv) {
		// Fades fully out and back in every half second without end, until showView(2) calls
		// clearAnimation.
		final Animation animation = new AlphaAnimation(1, 0); // Change alpha from
																// fully visible to
		// invisible
		animation.setDuration(500); // duration - half a second
		animation.setInterpolator(new LinearInterpolator()); // do not alter
																// animation rate
		animation.setRepeatCount(Animation.INFINITE); // Repeat animation
		// infinitely
		animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the
		// end so the button will
		// fade back in
		iv.setAnimation(animation);
	}

	/**
	 * Only changes the UI and the timer: 1 starts the flicker and posts the first tick one second
	 * later; 2 stops timing and shows re-shoot, use, play and close; 3 shows only the start
	 * button. Camera and recorder are not touched here.
	 */
	public void showView(int id) {
		switch (id) {
		case 1:// 录制时
			setFlickerAnimation(iv_reddian);
			isTiming = true;
			handler.postDelayed(task, 1000);

			tv_chongpai.setVisibility(View.GONE);
			tv_shiyong.setVisibility(View.GONE);
			stop.setVisibility(View.VISIBLE);
			start.setVisibility(View.GONE);
			play.setVisibility(View.GONE);
			iv_close.setVisibility(View.GONE);
			break;
		case 2:// 录制完成后

			iv_reddian.clearAnimation();
			isTiming = false;
			tv_chongpai.setVisibility(View.VISIBLE);
			tv_shiyong.setVisibility(View.VISIBLE);
			stop.setVisibility(View.GONE);
			start.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
			iv_close.setVisibility(View.VISIBLE);

			break;
		case 3:// 初始状态
			isTiming = false;
			tv_chongpai.setVisibility(View.GONE);
			tv_shiyong.setVisibility(View.GONE);
			stop.setVisibility(View.GONE);
			start.setVisibility(View.VISIBLE);
			play.setVisibility(View.GONE);
			iv_close.setVisibility(View.GONE);

			break;
		}
	}

	@SuppressLint("NewApi")
	class RecordClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// 这里是重拍按钮
			if (v == tv_chongpai) {
				// Re-shoot releases the player from earlier playback, reopens the preview if stop
				// released the camera, and zeroes the counters so the fields read "00".
				isPlay = false;
				mPlayer.release();
				if (isScreenPortrait()) {
					mPlayer.setViewSize(mScreenWidth, mScreenHeight);
				} else {
					mPlayer.setViewSize(mScreenHeight, mScreenWidth);
				}
				if (camera == null) {
					camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
					if (isScreenPortrait()) {
						camera.setDisplayOrientation(90);
					}

					try {
						// 通过SurfaceView显示取景画面
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					camera.startPreview();
					camera.unlock();
				}
				timeInit();
				hour.setText(format(hours));
				minute.setText(format(minuteOfHour));
				second.setText(format(secondOfMinute));
				showView(3);
			}

			// 这里是录像按钮
			if (v == start) {
				// An existing recorder is reused; only a new one gets the camera attached.
				if (mediarecorder == null) {
					mediarecorder = new MediaRecorder();
					if (camera == null) {
						camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
						if (isScreenPortrait()) {
							camera.setDisplayOrientation(90);
						}

						try {
							// 通过SurfaceView显示取景画面
							camera.setPreviewDisplay(surfaceHolder);
						} catch (IOException e) {
							e.printStackTrace();
						}
						camera.startPreview();
						camera.unlock();
					}
					mediarecorder.setCamera(camera);

				}

				showView(1);
				// The first tick comes a second after showView(1) posts it, so resetting the
				// counters here still happens before any increment.
				timeInit();
				// 这两项需要放在setOutputFormat之前
				mediarecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				// 设置输出格式(必须在camera.unlock()之后)
				mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				// 设置视频编码格式
				mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				// 设置音频编码格式
				mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				if (isScreenPortrait()) {
					mediarecorder.setOrientationHint(90);
				}
				// 720 by 480 frames at 2 * 1024 * 1024 = 2097152 bits per second.
				mediarecorder.setVideoSize(720, 480);
				mediarecorder.setVideoEncodingBitRate(2 * 1024 * 1024);

				// 设置视频图像输出到Preview上(必须在camera.unlock()之后,准备之前)
				mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());
				// 拍摄时保存文件的路径
				File file = new File(Environment.getExternalStorageDirectory() + "/daldevik");
				// 设置拍摄后保存的文件名字
				video_name = Environment.getExternalStorageDirectory() + "/daldevik/"
						+ "测试" + ".3gp";
				// The directory must exist before setOutputFile and prepare, or the recorder
				// cannot create the file.
				if (!file.exists()) {
					file.mkdirs();
				}
				// 设置拍摄后保存的位置
				mediarecorder.setOutputFile(video_name);
				mediarecorder.setMaxDuration(600000);
				try {
					mediarecorder.prepare();
					mediarecorder.start();
					isRecorder = true;
				} catch (Exception e) {
					e.printStackTrace();
					mediarecorder.release();
					mediarecorder = null;
					showView(3);
				}

			}
			// 这里是结束按钮
			if (v == stop) {
				// The recorder is stopped and released before the camera is locked and released,
				// because the camera is lent to it; stop can throw if too little was recorded, and
				// the catch lets release still run.
				showView(2);
				if (mediarecorder != null) {
					// 停止
					try {
						mediarecorder.stop();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					// 释放
					mediarecorder.release();
					mediarecorder = null;
				}
				if (camera != null) {
					camera.lock();
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				isRecorder = false;
				 // Prepares playback of the same file on the preview surface so the play button
				 // works in the finished state.
				 mPlayer.prepare(Environment.getExternalStorageDirectory() + "/daldevik/"
				 + "测试" + ".3gp", surfaceview);
			}
			if (v == play) {
			if(isPlay){
				isPlay =false;
				mPlayer.stop();
			}else{
				isPlay= true;
				mPlayer.start(Environment.getExternalStorageDirectory() + "/daldevik/"
						+ "测试" + ".3gp", surfaceview);
				}
			}

			if (v == iv_close) {
				finish();
			}
			if (v == tv_shiyong) {
				// The use button is visible only in state 2, reached after a start click set
				// video_name. A thumbnail is made from the file and saved under its name plus
				// ".jpg"; type "CVVO" picks the masker upload screen and also passes the voice
				// name, any other type the other screen. finish then closes this screen.
				localvideo = new LocalVideo();
				localvideo.setLocalUrl(video_name);
				file = new File(localvideo.getLocalUrl());
				localvideo.setVideoFile(file.getName() + ".3pg");
				localvideo.setVideoName(file.getName());
				localvideo.setVideoImg(file.getName() + ".jpg");
				Bitmap pic = ImageUtil.createVideoThumbnail(localvideo.getLocalUrl());
				String picUrl  = ImageUtil.saveBitmap(pic, localvideo.getVideoImg());
				if("CVVO".equals(type)){
					Intent intent= new Intent(RecordActivity.this, UploadVideoMaskerActivity.class);
					intent.putExtra("voice_name", mName);
					intent.putExtra("picUrl",picUrl);
					intent.putExtra("localvideoUrl", localvideo.getLocalUrl());
					startActivity(intent);
				}else{
					Intent intent = new Intent(RecordActivity.this,UploadVideo1Activity.class);
					intent.putExtra("picUrl",picUrl);
					intent.putExtra("localvideoUrl", localvideo.getLocalUrl());
					startActivity(intent);
				}
				finish();
			}
		}

	}

	@Override
	public void onDestroy() {
		sm.unregisterListener(listener);
		// Removing the pending tick stops the timer task from running after teardown; the player
		// is released only if it is still playing.
		handler.removeCallbacks(task);
		if (mediarecorder != null) {
			// 停止
			try {
				mediarecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// 释放
			mediarecorder.release();
			mediarecorder = null;
		}
		if (camera != null) {
			camera.lock();
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (isPlay) {
			isPlay = false;
			mPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * True only for ORIENTATION_PORTRAIT; landscape and undefined both count as not portrait.
	 */
	private boolean isScreenPortrait() {
		Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public class OrientationSensorListener implements SensorEventListener {
		public static final int ORIENTATION_UNKNOWN = -1;
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;
		private Handler rotateHandler;

		public OrientationSensorListener(Handler handler) {
			rotateHandler = handler;
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		/**
		 * The values are negated, and X and Y are the horizontal parts. The angle is used only if
		 * X² + Y² is at least a quarter of Z², meaning horizontal gravity is at least half the
		 * vertical; a flat device keeps -1, which matches no branch. Example: upright with
		 * values[1] about 9.8 gives Y = -9.8, X = 0, atan2 = 90°, orientation 0; turned so
		 * values[0] is about 9.8 gives X = -9.8, Y = 0, atan2 = 180°, orientation -90, normalized
		 * to 270, landscape.
		 */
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
				// 180 divided by pi, converting the radians from atan2 into degrees.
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
			// The latch sends landscape only when portrait was last sent, and portrait only after
			// landscape.
			if (orientation > 225 && orientation < 315) {
				if (sensor_flag) {
					sensor_flag = false;
					if (rotateHandler != null) {
						rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
					}
				}
			} else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
				if (!sensor_flag) {
					sensor_flag = true;
					if (rotateHandler != null) {
						rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
					}
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Keeps the latest holder for the camera and recorder preview calls.
		surfaceHolder = holder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the preview only if no camera is held, then resets the counters and shows the
		// initial state with all fields at "00".
		surfaceHolder = holder;
		if (camera == null) {
			camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);

			if (isScreenPortrait()) {
				camera.setDisplayOrientation(90);
			}

			try {
				// 通过SurfaceView显示取景画面
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.startPreview();
			camera.unlock();
		}
		timeInit();
		hour.setText(format(hours));
		minute.setText(format(minuteOfHour));
		second.setText(format(secondOfMinute));
		showView(3);
		if (isScreenPortrait()) {
			mPlayer.setViewSize(mScreenWidth, mScreenHeight);
		} else {
			mPlayer.setViewSize(mScreenHeight, mScreenWidth);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this the holder is null, so recorder, camera and player are all released here; the
		// player is released whether or not it was playing.
		surfaceHolder = null;
		if (mediarecorder != null) {
			// 停止
			try {
				mediarecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// 释放
			mediarecorder.release();
			mediarecorder = null;
		}
		if (camera != null) {
			camera.lock();
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		isRecorder = false;
		isPlay = false;
		mPlayer.release();
	}

	/**
	 * hoursRemainder is reset with the rest, though only the other values feed the displayed time.
	 */
	private void timeInit() {
		seconds = 0;
		hours = 0;
		minutes = 0;
		secondOfMinute = 0;
		minuteOfHour = 0;
		hoursRemainder = 0;
	}

	/**
	 * Pads single digits: 7 becomes "07", 12 stays "12", 123 stays "123"; negative values are not
	 * padded, since "-5" already has two characters.
	 */
	public String format(int i) {

		String s = i + "";
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}
}
