package cn.daldevik.latte.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: a grey ring with the progress drawn over it as a green arc, and the percentage in the
 * middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	private final float mRoundWidth;
	private final float mTextSize;

	private int mMax = 100;
	private int mProgress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRoundWidth = 4 * density;
		mTextSize = 12 * density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - mRoundWidth / 2;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, mPaint);

		int percent = mMax > 0 ? (int) (100L * mProgress / mMax) : 0;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setColor(Color.rgb(46, 125, 50));
		canvas.drawArc(mOval, -90, 360f * percent / 100, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(mTextSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(percent + "%", cx, cy + mTextSize / 3, mPaint);
	}

	public synchronized int getMax() {
		return mMax;
	}

	public synchronized void setMax(int max) {
		mMax = max;
		postInvalidate();
	}

	public synchronized int getProgress() {
		return mProgress;
	}

	public synchronized void setProgress(int progress) {
		mProgress = Math.min(progress, mMax);
		postInvalidate();
	}
}
