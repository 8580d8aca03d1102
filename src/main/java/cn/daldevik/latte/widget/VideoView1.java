package cn.daldevik.latte.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 视频播放控件 that fills the box it is given instead of keeping the video's proportions: its
 * layout size, or the size set by setViewSize (portrait box or full screen).
 */
public class VideoView1 extends VideoView {

	private int mWidth;
	private int mHeight;

	public VideoView1(Context context) {
		super(context);
	}

	public VideoView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWidth > 0 && mHeight > 0) {
			setMeasuredDimension(mWidth, mHeight);
		} else {
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		}
	}
}
