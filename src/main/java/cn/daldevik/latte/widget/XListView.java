/*
 * Adds pull-down refresh and pull-up load-more to ListView by reading raw touch moves in
 * onTouchEvent. A downward drag at the top grows the header row's layout height, and an upward
 * drag with the last row visible adds to a pull distance; on release, each is compared with its
 * threshold. Passing a threshold sets the refreshing or loading flag and calls the listener. That
 * flag blocks further pulls until stopRefresh or stopLoadMore clears it. Size changes that keep
 * the same width are also reported as the keyboard showing or hiding.
 */
package cn.daldevik.latte.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;

/**
 * 下拉刷新, 上拉加载更多的 ListView. The refresh header is header row 0 (it has no height until
 * pulled), the load-more footer is the last row and is shown once load-more is enabled. Pulling
 * the header down past its height and letting go, or pulling up at the end of the list (or tapping
 * the footer), calls the IXListViewListener; stopRefresh / stopLoadMore end those states.
 */
public class XListView extends ListView {

	/**
	 * Both callbacks run synchronously, right after their state flag is set; the receiver has to
	 * call stopRefresh or stopLoadMore afterwards, or that gesture stays blocked.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** State 0: the soft keyboard came up (the list got shorter); 1: it went away. */
	public interface onKeyboardStateListener {
		public void onKeyBoardStateChange(int keyBoardState);
	}

	/**
	 * Damping divisor for finger travel: a 90 px drag changes the header height or pull distance
	 * by 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;
	/**
	 * Threshold for the damped upward pull; at PULL_RATIO 1.8 it takes more than 90 px of finger
	 * travel to pass.
	 */
	private static final int PULL_LOAD_DISTANCE = 50;

	private IXListViewListener mListener;
	private onKeyboardStateListener mKeyboardListener;

	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Read from the content's layout params before the header is collapsed; a header taller than
	 * this counts as ready, and startRefresh holds the header at this height.
	 */
	private int mHeaderContentHeight;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	/**
	 * Keeps a second setAdapter call from adding the footer again.
	 */
	private boolean mFooterAdded;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	/**
	 * -1 means no gesture is being tracked, so the next move starts from its own position with a
	 * delta of 0.
	 */
	private float mLastY = -1;
	/**
	 * Damped upward pull since ACTION_DOWN; it never drops below 0.
	 */
	private float mPullUp;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_text);
		mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
		// Collapsed to zero only after the natural height was read; the header is added as not
		// selectable, so row 0 cannot be chosen as an item.
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer stays hidden until setPullLoadEnable(true) is called.
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap goes through the same guard as a pull, so it does nothing while loading
				// more is disabled or already running.
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so it stays the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setOnKeyboardStateListener(onKeyboardStateListener l) {
		mKeyboardListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is hidden; the header's height is still driven by its layout params.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Turns loading more on or off, and shows or hides the footer with it.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Clears a load that was left running, so the footer shows the normal hint and pulls
			// work again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(R.string.xlistview_footer_hint_normal, false);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns loading more on or off; the footer stays as it is.
	 */
	public void setEnablePullLoad(boolean enable) {
		// mPullLoading is left unchanged, so a load that is running still blocks startLoadMore.
		mEnablePullLoad = enable;
	}

	/**
	 * All pages are loaded: ends loading and the footer says so.
	 */
	public void DisFooterView() {
		mPullLoading = false;
		// With loading disabled, later pulls and footer taps are ignored until
		// setPullLoadEnable(true) is called.
		mEnablePullLoad = false;
		setFooterState(R.string.xlistview_footer_hint_finish, false);
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so repeated calls have no effect.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
			setHeaderState(R.string.xlistview_header_hint_normal, false);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(R.string.xlistview_footer_hint_normal, false);
		}
	}

	public void setRefreshTime(String time) {
		// The time is appended right after the localized label text.
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			// A new gesture starts with no upward pull.
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move that arrives after ACTION_UP or ACTION_CANCEL reset the tracking, or before
			// any down, starts tracking here with a delta of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Positive deltaY means the finger moved down since the previous event.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Runs only at the top of the list and only when no refresh is running; once the
			// header is open, an upward drag shrinks it. Example: header 60, content 50, deltaY
			// -18 gives 60 - 10 = 50, which is no longer above 50, so the hint goes back to
			// normal.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATIO));
				boolean ready = getHeaderHeight() > mHeaderContentHeight;
				setHeaderState(ready ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal, false);
				// Keeps row 0 in place while the header resizes, and returning true stops the list
				// from scrolling for this move.
				setSelection(0);
				return true;
			}
			// Runs while the last row is visible; an upward drag (deltaY < 0) adds to mPullUp.
			// Example: deltaY -108 adds 60, which is over 50, so the footer shows the ready hint.
			// The list itself still scrolls.
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mPullUp > 0 || deltaY < 0)) {
				mPullUp = Math.max(0, mPullUp - deltaY / PULL_RATIO);
				setFooterState(mPullUp > PULL_LOAD_DISTANCE ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal, false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// On release, an open header starts a refresh if it was pulled past the content
			// height; otherwise it springs back to zero height.
			if (getHeaderHeight() > 0 && !mPullRefreshing) {
				if (getHeaderHeight() > mHeaderContentHeight && mEnablePullRefresh) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPullUp > PULL_LOAD_DISTANCE) {
				// startLoadMore checks the enable and loading flags again before doing anything.
				startLoadMore();
			}
			mPullUp = 0;
			break;
		default:
			break;
		}
		// Every event except a header pull reaches ListView, so normal scrolling and item clicks
		// keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A height change with the same width is taken to be the keyboard: a shrink reports 0 and
		// a growth reports 1. The first layout, where oldh is 0, is skipped.
		if (mKeyboardListener != null && oldh > 0 && w == oldw && h != oldh) {
			mKeyboardListener.onKeyBoardStateChange(h < oldh ? 0 : 1);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// The header stays open at exactly the content height until stopRefresh collapses it.
		setHeaderHeight(mHeaderContentHeight);
		setHeaderState(R.string.xlistview_header_hint_loading, true);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		// The hint text is set but hidden, so only the progress bar shows while loading.
		setFooterState(R.string.xlistview_footer_hint_normal, true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative values are clamped to 0 because layout params reserve negative heights for
		// MATCH_PARENT and WRAP_CONTENT.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int hint, boolean loading) {
		mHeaderHint.setText(hint);
		// The arrow and the progress bar swap places: only one of them is visible at a time.
		mHeaderArrow.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
	}

	private void setFooterState(int hint, boolean loading) {
		mFooterHint.setText(hint);
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
	}
}
