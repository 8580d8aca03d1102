package cn.daldevik.latte.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 节拍器速度转盘. Dragging round the ring sets the tempo: one full turn (360) is 60 beats per
 * minute, 6 per beat, counted from MIN_TEMPO; count is the number of full turns. The ring shows
 * the angle and the middle the tempo, textNewAngle_out, which the metronome reads for its beat.
 * The state is static, shared by the metronome screen and dialog; isDraw is true while a
 * metronome is sounding.
 */
public class CustView extends View {

	/** The slowest tempo, at angle 0 of the first turn. */
	public static final int MIN_TEMPO = 30;
	/** The fastest tempo. */
	private static final int MAX_TEMPO = 240;

	/** Full turns of the dial. */
	public static int count = 0;
	/** Angle within the turn, clockwise from the top; 6 per beat. */
	public static int newAngle = 0;
	/** The tempo shown, in beats per minute. */
	public static int textNewAngle_out = MIN_TEMPO;
	public static boolean isDraw = false;

	private static WeakReference<CustView> sShown;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRing = new RectF();
	private float mLastTouchAngle = -1;

	public CustView(Context context) {
		this(context, null);
	}

	public CustView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sShown = new WeakReference<CustView>(this);
	}

	/**
	 * Recomputes the tempo from count and newAngle and redraws the dial.
	 */
	public static void refresh() {
		textNewAngle_out = MIN_TEMPO + 60 * count + newAngle / 6;
		CustView view = sShown == null ? null : sShown.get();
		if (view != null) {
			view.postInvalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		sShown = new WeakReference<CustView>(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		float radius = size / 2 - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mRing.set(cx - radius, cy - radius, cx + radius, cy + radius);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(Color.rgb(46, 125, 50));
		canvas.drawArc(mRing, -90, newAngle % 360, false, mPaint);

		// The knob at the end of the arc
		double rad = Math.toRadians(newAngle % 360 - 90);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.rgb(255, 143, 0));
		canvas.drawCircle(cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)),
				stroke, mPaint);

		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(radius / 2);
		canvas.drawText(String.valueOf(textNewAngle_out), cx, cy + radius / 6, mPaint);
		mPaint.setTextSize(radius / 6);
		canvas.drawText("BPM", cx, cy + radius / 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float angle = (float) Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
				getHeight() / 2f - event.getY()));
		if (angle < 0) {
			angle += 360;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchAngle = angle;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mLastTouchAngle < 0) {
				mLastTouchAngle = angle;
			}
			float delta = angle - mLastTouchAngle;
			// Crossing the top adds or takes off a full turn.
			if (delta < -180) {
				delta += 360;
			} else if (delta > 180) {
				delta -= 360;
			}
			int step = Math.round(delta);
			if (step != 0) {
				mLastTouchAngle = (mLastTouchAngle + step + 360) % 360;
				setTempoAngle(count * 360 + newAngle + step);
			}
			return true;
		default:
			mLastTouchAngle = -1;
			return true;
		}
	}

	/** Sets the dial to an angle counted over all turns (6 per beat above the slowest tempo). */
	private static void setTempoAngle(int total) {
		total = Math.max(0, Math.min(total, (MAX_TEMPO - MIN_TEMPO) * 6));
		count = total / 360;
		newAngle = total % 360;
		refresh();
	}
}
