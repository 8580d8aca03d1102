/*
 * Draws a circular progress indicator whose look comes from XML attributes read once in the
 * constructor; setProgress and setMax change the synchronized progress state and post a redraw,
 * and onDraw turns progress over max into a whole percentage that sets both the sweep and the
 * label.
 */
package cn.daldevik.latte.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.daldevik.latte.R;

/**
 * 圆形进度条: a ring (roundColor) with the progress drawn over it (roundProgressColor) as an arc
 * (style STROKE) or a filled sector (style FILL), and the percentage in the middle when
 * textIsDisplayable. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

	/**
	 * The style attribute value for the arc form; any other value draws a filled sector.
	 */
	private static final int STROKE = 0;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	private int mRoundColor;
	private int mRoundProgressColor;
	private float mRoundWidth;
	private int mTextColor;
	private float mTextSize;
	private boolean mTextIsDisplayable;
	private int mStyle;

	private int mMax;
	private int mProgress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		mRoundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.rgb(46, 125, 50));
		mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 4 * density);
		mTextColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.DKGRAY);
		mTextSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 12 * density);
		mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		mTextIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		mStyle = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the ring width comes off so the centred stroke stays inside the view; a 100x80 view
		// with width 4 gives radius 38.
		float radius = Math.min(cx, cy) - mRoundWidth / 2;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(cx, cy, radius, mPaint);

		// Computed in long so 100 times progress cannot overflow; progress 37 of max 120 gives 30
		// (3700/120 is 30.8, truncated), and a max of 0 or less shows 0.
		int percent = mMax > 0 ? (int) (100L * mProgress / mMax) : 0;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setColor(mRoundProgressColor);
		if (mStyle == STROKE) {
			// The sweep starts at -90 degrees, the top, and runs clockwise; 30 percent sweeps 108
			// degrees.
			canvas.drawArc(mOval, -90, 360f * percent / 100, false, mPaint);
		} else {
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawArc(mOval, -90, 360f * percent / 100, true, mPaint);
		}

		if (mTextIsDisplayable) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// Lowering the baseline by a third of the text size roughly centres the digits
			// vertically.
			canvas.drawText(percent + "%", cx, cy + mTextSize / 3, mPaint);
		}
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
		// Capped at the max in force now; a later setMax does not recheck it.
		mProgress = Math.min(progress, mMax);
		postInvalidate();
	}
}
