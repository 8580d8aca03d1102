package cn.daldevik.latte.media;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

/**
 * Player and capture controller behind MediaActivity: lays out the remote playback surface over
 * the whole window with the local camera surface in a corner, and plays the live stream through
 * the native player on its own thread (SDLMain).
 */
@SuppressWarnings("deprecation")
public class MediaLogic 
{
	static 
	{
		// The player natives live in the same library as the encoder.
		System.loadLibrary("H264Android");
	}

	// Read by SDLMain, so they are set before its thread starts.
	public static int playHandleId = 1;
	public static String mliveStream;
	public static int m_screenWidth;
	public static int m_screenHeight;

	private static Thread mSDLThread;
	private static SDLJoystickHandler mJoystickHandler = new SDLJoystickHandler();

	private Activity mActivity;
	private AbsoluteLayout mLayout;

	public static native int NativeopenLiveHandle(int handle, String url, int width, int height, int a, int b, int frameRate);

	public static native int NativePlayFFmpegByHandle(int handle);

	public MediaLogic(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * Resets the static state, so that a relaunch opens the stream again.
	 */
	public static void initialize()
	{
		mSDLThread = null;
		mliveStream = null;
		m_screenWidth = 0;
		m_screenHeight = 0;
	}

	public void setActivity(Activity activity)
	{
		mActivity = activity;
	}

	public void SetPlayWindowSize(int width, int height)
	{
		m_screenWidth = width;
		m_screenHeight = height;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		PlayCallBack.NativeplayInit();
		mLayout = new AbsoluteLayout(mActivity);
		mActivity.setContentView(mLayout);
	}

	/** The remote stream fills the play window. */
	public void SetPlaySurface(VideoPlayRemoteSurface surface)
	{
		mLayout.addView(surface, new AbsoluteLayout.LayoutParams(m_screenWidth, m_screenHeight, 0, 0));
	}

	/** The local camera shows in the lower right quarter; the player plays the room's stream. */
	public void SetCaptureSurface(VideoPlayLocalSurface surface)
	{
		mLayout.addView(surface, new AbsoluteLayout.LayoutParams(m_screenWidth / 4, m_screenHeight / 4,
				m_screenWidth - m_screenWidth / 4, m_screenHeight - m_screenHeight / 4));
		mliveStream = VideoPlayLocalSurface.m_strPubUrl;
	}

	// The native player has no pause: the stream plays on until it ends, and the camera is
	// released by its surface when that goes away.
	public void onPause()
	{
	}

	public void onResume()
	{
		startPlay();
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
	}

	public void onLowMemory()
	{
	}

	/** Releases the camera the local surface opened, in case its surface was never destroyed. */
	public void onDestroy()
	{
		if (VideoPlayLocalSurface.videoCapture != null)
			VideoPlayLocalSurface.videoCapture.onDestroy();
	}

	public static boolean handleJoystickMotionEvent(MotionEvent event)
	{
		return mJoystickHandler.handleMotionEvent(event);
	}

	/** Starts playing once per launch. */
	private static void startPlay()
	{
		if (mSDLThread == null && mliveStream != null)
		{
			mSDLThread = new Thread(new SDLMain(), "SDLThread");
			mSDLThread.start();
		}
	}
}
