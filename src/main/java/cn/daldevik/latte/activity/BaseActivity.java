package cn.daldevik.latte.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.daldevik.latte.widget.TopNavigation;

/**
 * 带顶部导航栏的基类. The bar is set up from the class's @NavigationConfig (title, isShow) and
 * is put above the layout given to setContentView(int); the left button calls back(). onCreate
 * adds no content, so subclasses may still call requestWindowFeature after it.
 */
public class BaseActivity extends FragmentActivity {

	protected TopNavigation mDefaultTopNavigation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDefaultTopNavigation = new TopNavigation(this);
		NavigationConfig config = getClass().getAnnotation(NavigationConfig.class);
		if (config != null) {
			if (config.titleId() != -1) {
				mDefaultTopNavigation.setTitle(config.titleId());
			} else {
				mDefaultTopNavigation.setTitle(config.titleValue());
			}
			if (!config.isShow()) {
				mDefaultTopNavigation.setVisibility(View.GONE);
			}
		}
		mDefaultTopNavigation.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	public void setContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(mDefaultTopNavigation, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		FrameLayout content = new FrameLayout(this);
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		getLayoutInflater().inflate(layoutResID, content, true);
		super.setContentView(root);
	}

	public TopNavigation getTopNavigation() {
		return mDefaultTopNavigation;
	}

	/**
	 * 导航栏左边的返回. Subclasses override it to ask first or to pass a result on.
	 */
	public void back() {
		finish();
	}
}
