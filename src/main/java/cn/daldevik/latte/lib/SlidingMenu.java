/*
 * Lays out three frames itself. The menu frame sits at the left edge and the secondary frame at
 * the right edge, both measured to the menu width; the content frame covers the whole view and
 * draws on top, since it is added last. The content moves by setTranslationX to mOffset. setOffset
 * is the one place that also switches menu visibility, sets the fade and redraws the shadow. open
 * animates mOffset toward mOpenSide times the menu width, or jumps there when the view is not
 * shown or has no width yet. onInterceptTouchEvent and onTouchEvent share the down position and
 * drag flags, and on release the content settles on whichever side it passed halfway to.
 */
package cn.daldevik.latte.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.daldevik.latte.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单: the content lies above two menus, the menu on the left and the secondary menu on the
 * right, and slides aside to show one of them, leaving behindOffset pixels of the content in view.
 * The mode says which side can open: LEFT, RIGHT or LEFT_RIGHT. The content can also be dragged
 * aside: from its edge (TOUCHMODE_MARGIN), from anywhere (TOUCHMODE_FULLSCREEN) or not at all
 * (TOUCHMODE_NONE); a touch that starts on an ignored view is never taken for a drag. A tap on
 * the content while a menu shows closes the menu.
 */
public class SlidingMenu extends ViewGroup {

	/**
	 * Values of mMode. canOpen reads them so that LEFT allows only the left menu, RIGHT only the
	 * right one, and LEFT_RIGHT both.
	 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	/**
	 * Values of mTouchModeAbove; dragMayStart consults them only while no menu is open.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/**
	 * These are in dp and converted with the display density: at density 2 the margin is 96 px and
	 * the default shadow 16 px.
	 */
	private static final int MARGIN_DP = 48;
	private static final int SHADOW_DP = 8;

	private final FrameLayout mMenuFrame;
	private final FrameLayout mSecondaryFrame;
	private final FrameLayout mContentFrame;

	private int mMode = LEFT;
	/**
	 * Used only when mBehindWidth is not positive; the menu width is then the view width minus
	 * this.
	 */
	private int mBehindOffset;
	/**
	 * A value of -1 means unset, which leaves the width to mBehindOffset.
	 */
	private int mBehindWidth = -1;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mFadeEnabled = true;
	/**
	 * Menus fade by alpha = 1 - degree * (1 - shown); half open at 0.33 gives 0.835.
	 */
	private float mFadeDegree = 0.33f;
	private Drawable mShadow;
	private int mShadowWidth;
	private final List<View> mIgnoredViews = new ArrayList<View>();

	/** Where the content is: > 0 the menu shows, < 0 the secondary menu shows. */
	private int mOffset;
	/** The side that is open or opening: 0 none, 1 the menu, -1 the secondary menu. */
	private int mOpenSide;
	/**
	 * Kept so that a new open or a touch down can cancel the running slide.
	 */
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private final int mMargin;
	private float mDownX;
	private float mDownY;
	/**
	 * The offset when the finger went down; drag offsets are measured from it.
	 */
	private int mDownOffset;
	private boolean mDragging;
	/**
	 * Decided once at touch down; moves only read it.
	 */
	private boolean mDragAllowed;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Touch slop is the platform's distance a finger must move before a drag counts.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (MARGIN_DP * density);
		mMenuFrame = new FrameLayout(context);
		mSecondaryFrame = new FrameLayout(context);
		mContentFrame = new FrameLayout(context);
		// Children draw in the order they are added, so the content frame, added last, covers both
		// menus.
		addView(mMenuFrame);
		addView(mSecondaryFrame);
		addView(mContentFrame);
		setWillNotDraw(false);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		mMode = a.getInt(R.styleable.SlidingMenu_mode, LEFT);
		int above = a.getResourceId(R.styleable.SlidingMenu_viewAbove, -1);
		// -1 marks an absent attribute.
		if (above != -1) {
			setContent(LayoutInflater.from(context).inflate(above, mContentFrame, false));
		}
		int behind = a.getResourceId(R.styleable.SlidingMenu_viewBehind, -1);
		if (behind != -1) {
			setMenu(LayoutInflater.from(context).inflate(behind, mMenuFrame, false));
		}
		mBehindOffset = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindOffset, 0);
		mBehindWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindWidth, -1);
		mTouchModeAbove = a.getInt(R.styleable.SlidingMenu_touchModeAbove, TOUCHMODE_MARGIN);
		mShadow = a.getDrawable(R.styleable.SlidingMenu_shadowDrawable);
		mShadowWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_shadowWidth, (int) (SHADOW_DP * density));
		mFadeEnabled = a.getBoolean(R.styleable.SlidingMenu_fadeEnabled, true);
		mFadeDegree = a.getFloat(R.styleable.SlidingMenu_fadeDegree, 0.33f);
		a.recycle();
		// Starting closed hides both menus and gives them the fade alpha of a closed menu.
		setOffset(0);
	}

	public void setContent(View view) {
		// The frame holds one view at a time, so the old content is dropped first.
		mContentFrame.removeAllViews();
		mContentFrame.addView(view);
	}

	public void setMenu(View view) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(view);
	}

	public void setSecondaryMenu(int layoutResID) {
		mSecondaryFrame.removeAllViews();
		// Inflates straight into the frame.
		LayoutInflater.from(getContext()).inflate(layoutResID, mSecondaryFrame, true);
	}

	public void setMode(int mode) {
		// Changing the mode does not close a side that is already open.
		mMode = mode;
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		// The frames are measured again, so the menu width follows the new offset.
		requestLayout();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		// Re-applies the current offset so the new degree shows at once.
		setOffset(mOffset);
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void addIgnoredView(View v) {
		// A view added twice is kept once.
		if (!mIgnoredViews.contains(v)) {
			mIgnoredViews.add(v);
		}
	}

	/** Opens the menu on the side the mode gives: the left one, or the right one in RIGHT mode. */
	public void showMenu() {
		// In RIGHT mode the left menu cannot open, so the right one opens instead.
		open(mMode == RIGHT ? -1 : 1);
	}

	/** Opens the menu on the right, unless the mode is LEFT. */
	public void showSecondaryMenu() {
		if (mMode != LEFT) {
			open(-1);
		}
	}

	public void showContent() {
		open(0);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** True while either menu is open. */
	public boolean isMenuShowing() {
		return mOpenSide != 0;
	}

	public boolean isSecondaryMenuShowing() {
		return mOpenSide == -1;
	}

	private boolean canOpen(int side) {
		// Closing is always allowed. Side 1 is refused only in RIGHT mode and side -1 only in LEFT
		// mode.
		return side == 0 || (side > 0 ? mMode != RIGHT : mMode != LEFT);
	}

	private int menuWidth() {
		// Before the first layout the width is 0, so the display width stands in. With 1080 px and
		// behindOffset 200 the menu is 880 wide; behindWidth 600 gives 600.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return mBehindWidth > 0 ? Math.min(mBehindWidth, width) : Math.max(0, width - mBehindOffset);
	}

	private void open(int side) {
		// Set before animating, so isMenuShowing reports the target side at once.
		mOpenSide = side;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		int target = side * menuWidth();
		// An unshown or unlaid view cannot animate visibly, so it jumps to the end position.
		if (!isShown() || getWidth() == 0) {
			setOffset(target);
			return;
		}
		// Starting from the current offset lets a slide cut short by a touch or a new open
		// continue from where it stopped.
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOffset(int offset) {
		mOffset = offset;
		// Moving by translation needs no new layout pass.
		mContentFrame.setTranslationX(offset);
		mMenuFrame.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		mSecondaryFrame.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
		int width = menuWidth();
		// Example: with width 880 and offset 440, shown is 0.5; a width of 0 counts as fully
		// shown.
		float shown = width > 0 ? Math.min(1f, Math.abs(offset) / (float) width) : 1f;
		float alpha = mFadeEnabled ? 1 - mFadeDegree * (1 - shown) : 1;
		mMenuFrame.setAlpha(alpha);
		mSecondaryFrame.setAlpha(alpha);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Same formula as menuWidth, but on the measured width instead of the current one.
		int menuWidth = mBehindWidth > 0 ? Math.min(mBehindWidth, width) : Math.max(0, width - mBehindOffset);
		int menuSpec = MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mMenuFrame.measure(menuSpec, heightSpec);
		mSecondaryFrame.measure(menuSpec, heightSpec);
		mContentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mMenuFrame.layout(0, 0, mMenuFrame.getMeasuredWidth(), height);
		// The secondary frame is right-aligned so it shows when the content moves left.
		mSecondaryFrame.layout(width - mSecondaryFrame.getMeasuredWidth(), 0, width, height);
		mContentFrame.layout(0, 0, width, height);
		// After a size change the content snaps to the open side at the new width, unless a slide
		// is running.
		if (changed && (mAnimator == null || !mAnimator.isRunning())) {
			setOffset(mOpenSide * menuWidth());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadow != null && mOffset != 0) {
			// With the left menu open at 300 the shadow ends at x 300. With the right menu open at
			// -300 in a 1080 view it starts at 780, just past the content edge.
			int edge = mOffset > 0 ? mOffset : getWidth() + mOffset;
			int left = mOffset > 0 ? edge - mShadowWidth : edge;
			mShadow.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A finger stops any slide, so the drag starts from where the content stands.
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOffset;
			mDragging = false;
			// Decided now from the down position, before any move is seen.
			mDragAllowed = !inIgnoredView(ev) && dragMayStart(ev.getX());
			// With a menu open, a touch on the content belongs to the menu.
			return mOffset != 0 && onContent(ev.getX());
		// Once a drag starts, intercepting takes the gesture from the children.
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down keeps further events coming, for a possible drag or for a tap that
			// closes the menu.
			return mDragAllowed || mOffset != 0;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startDrag(ev)) {
				// Example: down at offset 0 and 150 px to the right gives 150.
				int offset = mDownOffset + (int) (ev.getX() - mDownX);
				int width = menuWidth();
				// Clamps to the sides the mode allows: in LEFT mode with width 880 the range is 0
				// to 880.
				offset = Math.max(canOpen(-1) ? -width : 0, Math.min(canOpen(1) ? width : 0, offset));
				// During a drag no side counts as open until release settles it.
				mOpenSide = 0;
				setOffset(offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// With width 880, half is 440: 500 opens the left menu, -200 closes, and -500
				// opens the right one.
				int half = menuWidth() / 2;
				open(mOffset > half ? 1 : mOffset < -half ? -1 : 0);
			} else if (mOffset != 0 && onContent(ev.getX())) {
				showContent();
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Only a move past the slop that is more horizontal than vertical starts a drag, so
		// vertical scrolls stay with the children.
		if (!mDragging && mDragAllowed && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
			// Restarting from the current x keeps the content from jumping by the slop distance.
			mDownX = ev.getX();
			// Keeps an enclosing scrolling view from taking the gesture midway.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	private boolean dragMayStart(float x) {
		// With a menu open, only a touch on the visible content can drag it back.
		if (mOffset != 0) {
			return onContent(x);
		}
		switch (mTouchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			// Example at density 2 with width 1080: x below 96 for the left menu, or above 984 for
			// the right one.
			return (canOpen(1) && x < mMargin) || (canOpen(-1) && x > getWidth() - mMargin);
		default:
			return false;
		}
	}

	private boolean onContent(float x) {
		// The content spans from mOffset to the width plus mOffset; with offset 880, only x from
		// 880 on hits it.
		return x >= mOffset && x < getWidth() + mOffset;
	}

	private boolean inIgnoredView(MotionEvent ev) {
		// Raw screen coordinates are compared with each view's visible rectangle on screen, so
		// nesting depth does not matter.
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			if (v.isShown() && v.getGlobalVisibleRect(rect)
					&& rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}
}
