/*
 * Inflates the navigation bar layout into this frame and keeps references to its left control,
 * title, right container, right icon and right text. Screens then set the title, the right icon
 * and the two click targets through these methods instead of looking up ids themselves. Every view
 * is found once in the constructor, and later calls act on those stored references.
 */
package cn.daldevik.latte.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.latte.R;

/**
 * 顶部导航栏 (R.layout.top_navigation): 左边返回, 中间标题, 右边图标或文字.
 * BaseActivity puts one above every screen's layout.
 */
public class TopNavigation extends FrameLayout {

	private View mLeft;
	private TextView mTitle;
	private View mRight;
	private ImageView mRightIcon;
	private TextView mRightTxt;

	public TopNavigation(Context context) {
		// Passes null attributes so that bars created in code and bars inflated from XML go
		// through the same setup.
		this(context, null);
	}

	public TopNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing attachToRoot true adds the layout under this frame, which is why the
		// findViewById calls below can find its children straight away.
		LayoutInflater.from(context).inflate(R.layout.top_navigation, this, true);
		mLeft = findViewById(R.id.nav_left);
		mTitle = (TextView) findViewById(R.id.nav_title_tv);
		mRight = findViewById(R.id.nav_right);
		mRightIcon = (ImageView) findViewById(R.id.nav_right_img);
		mRightTxt = (TextView) findViewById(R.id.nav_right_text);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setOnLeftClickListener(View.OnClickListener l) {
		mLeft.setOnClickListener(l);
	}

	public void setRightIcon(int resId) {
		mRightIcon.setImageResource(resId);
	}

	public void setRightIcon(Drawable drawable) {
		mRightIcon.setImageDrawable(drawable);
	}

	/** The listener gets the view R.id.nav_right. */
	public void setOnRightIconClickListener(View.OnClickListener l) {
		// The listener goes on the right container view rather than on mRightIcon itself.
		mRight.setOnClickListener(l);
	}

	public ImageView getRightIcon() {
		return mRightIcon;
	}

	public TextView getRightTxt() {
		return mRightTxt;
	}

	public View getRightLayout() {
		return mRight;
	}
}
