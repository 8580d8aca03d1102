/*
 * Builds the home screen as a three-page ViewPager with a tab bar above it. onCreateView inflates
 * the tabs, sizes the underline to one tab width and fills the page list in the order course,
 * found web, event. Swipes move the underline through onPageScrolled and recolour the tabs in
 * onPageSelected. Tab clicks jump to the page index matching that order, so the list order and the
 * onClick indices must stay in step.
 */
package cn.daldevik.latte.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：课程、发现、赛事三页，点顶部的标签或左右滑动切换，标签下的线随页面移动
 */
public class FragmentViewPagerMain extends Fragment implements View.OnClickListener {

	private ViewPager mPageVp;
	private TextView[] mTabTvs;
	private ImageView mTabLineIv;
	private int mTabWidth;
	/**
	 * Page order is fixed here; it is cleared and refilled on each onCreateView so that a rebuilt
	 * view does not append duplicates.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main_top_tab, container, false);
		mPageVp = (ViewPager) view.findViewById(R.id.id_page_vp);
		// 已有的发现页（视图重建或恢复状态后）在本方法之后建视图，先把新的ViewPager交给它
		for (Fragment f : getChildFragmentManager().getFragments()) {
			if (f instanceof FragmentFoundWeb) {
				((FragmentFoundWeb) f).setViewPager(mPageVp);
			}
		}
		mTabTvs = new TextView[] { (TextView) view.findViewById(R.id.tv_course),
				(TextView) view.findViewById(R.id.tv_found_web), (TextView) view.findViewById(R.id.tv_event) };
		view.findViewById(R.id.ll_tab_course).setOnClickListener(this);
		view.findViewById(R.id.ll_tab_found_web).setOnClickListener(this);
		view.findViewById(R.id.ll_tab_event).setOnClickListener(this);

		mTabLineIv = (ImageView) view.findViewById(R.id.id_tab_line_iv);
		// Each tab gets an equal share of the screen width, e.g. a 1080 px wide screen with three
		// tabs gives 360 px per tab and a 360 px underline.
		mTabWidth = getResources().getDisplayMetrics().widthPixels / mTabTvs.length;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		lp.width = mTabWidth;
		mTabLineIv.setLayoutParams(lp);

		// 发现页的网页要在建视图前知道外层的ViewPager，网页自己横向滑动时才能让它不抢手势
		FragmentFoundWeb foundWeb = new FragmentFoundWeb();
		foundWeb.setViewPager(mPageVp);
		// FragmentPagerAdapter calls getItem only for positions the child FragmentManager does not
		// already hold, so after recreation these new instances can go unused; the loop above
		// handles the reused found page.
		mFragmentList.clear();
		mFragmentList.add(new FragmentCourse());
		mFragmentList.add(foundWeb);
		mFragmentList.add(new FragmentEvent());

		mPageVp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragmentList.get(position);
			}

			@Override
			public int getCount() {
				return mFragmentList.size();
			}
		});
		// A limit of size minus one, here 2, keeps all three pages alive, so none is torn down and
		// rebuilt when the user switches tabs.
		mPageVp.setOffscreenPageLimit(mFragmentList.size() - 1);
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
				// Worked example: position 0 with an offset of 0.5 and tabs 360 px wide gives a
				// leftMargin of 180, halfway between the first and second tabs.
				lp.leftMargin = (int) ((position + positionOffset) * mTabWidth);
				mTabLineIv.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {
				// The listener is attached after setAdapter, so the first page's tab colours come
				// from the layout; after that, only the selected tab gets home_bottom_textcolor.
				for (int i = 0; i < mTabTvs.length; i++) {
					mTabTvs[i].setTextColor(getResources().getColor(
							i == position ? R.color.home_bottom_textcolor : R.color.home_textcolor));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tab_course:
			// These indices must match the order of mFragmentList: 0 is course, 1 is found web, 2
			// is event.
			mPageVp.setCurrentItem(0);
			break;
		case R.id.ll_tab_found_web:
			mPageVp.setCurrentItem(1);
			break;
		case R.id.ll_tab_event:
			mPageVp.setCurrentItem(2);
			break;
		}
	}
}
