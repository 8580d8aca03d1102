package cn.daldevik.latte.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView inside a ViewPager. A page that scrolls sideways itself (a picture slider) calls
 * preventParentTouch(true) through its script when a touch starts on it; the pager then leaves the
 * rest of that touch to the page. Each new touch gives the pager its swipes back.
 */
public class MineWebView extends WebView {

	private ViewPager mViewPager;
	private volatile boolean mPreventParentTouch;

	public MineWebView(Context context) {
		super(context);
	}

	public MineWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	/** May be called from the page's script thread. */
	public void preventParentTouch(boolean prevent) {
		mPreventParentTouch = prevent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mPreventParentTouch = false;
		}
		if (mPreventParentTouch && mViewPager != null) {
			mViewPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
}
