package cn.daldevik.latte.activity.myupload.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * 视频回放: plays a recorded file onto a SurfaceView with a MediaPlayer. setViewSize gives the room
 * the view has: while a video is loaded the view takes the video's shape inside it, otherwise (after
 * release, for the camera's preview) the whole of it. A file that can't be played is logged and
 * leaves nothing loaded.
 */
public class MoviePlayer {
	private static final String TAG = "MoviePlayer";
	private MediaPlayer mPlayer;
	private boolean mPrepared;
	private String mPath;
	private SurfaceView mView;
	private int mViewWidth, mViewHeight;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	public MoviePlayer(Context context) {
	}

	public void setViewSize(int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
		fitView();
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
		if (mPlayer != null) {
			mPlayer.setOnCompletionListener(listener);
		}
	}

	/**
	 * 载入视频: loads path for playing onto view, replacing what was loaded.
	 */
	public void prepare(String path, SurfaceView view) {
		release();
		mPath = path;
		mView = view;
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(mOnCompletionListener);
		try {
			mPlayer.setDataSource(path);
			mPlayer.setDisplay(view.getHolder());
			mPlayer.prepare();
			mPrepared = true;
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + path, e);
			release();
		}
		fitView();
	}

	/**
	 * 播放 from the start, loading path first unless it is what is loaded.
	 */
	public void start(String path, SurfaceView view) {
		if (!mPrepared || !path.equals(mPath) || view != mView) {
			prepare(path, view);
		}
		if (mPrepared) {
			mPlayer.start();
		}
	}

	/**
	 * 停止; the next start plays from the beginning.
	 */
	public void stop() {
		if (mPrepared) {
			mPlayer.stop();
			mPrepared = false;
		}
	}

	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		fitView();
	}

	private void fitView() {
		if (mView == null || mViewWidth <= 0 || mViewHeight <= 0) {
			return;
		}
		int width = mViewWidth, height = mViewHeight;
		if (mPrepared && mPlayer.getVideoWidth() > 0 && mPlayer.getVideoHeight() > 0) {
			// The largest size of the video's shape that fits the room.
			float scale = Math.min((float) mViewWidth / mPlayer.getVideoWidth(),
					(float) mViewHeight / mPlayer.getVideoHeight());
			width = (int) (mPlayer.getVideoWidth() * scale);
			height = (int) (mPlayer.getVideoHeight() * scale);
		}
		ViewGroup.LayoutParams params = mView.getLayoutParams();
		if (params != null) {
			params.width = width;
			params.height = height;
			mView.setLayoutParams(params);
		}
	}
}
