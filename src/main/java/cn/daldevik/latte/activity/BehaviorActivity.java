/*
 * Records when the screen was created and destroyed, reports each creation to
 * UserBehaviorCollector, and gives each subclass a page mask read from its NavigationConfig
 * annotation. One static switch for behavior collection is shared by every screen. Exceptions
 * thrown while the framework saves or restores state are caught and dropped.
 */
package cn.daldevik.latte.activity;

import android.app.ActivityGroup;
import android.os.Bundle;

import cn.daldevik.latte.utils.UserBehaviorCollector;

import java.util.Date;

/**
 * 行为分析的基类
 * 
 */
public class BehaviorActivity extends ActivityGroup implements PageMaskProvider {
	private Date mOnCreateTime;
	private Date mOnDestoryTime;

	/**
	 * Static, so setCollectBehavior changes the value that isCollectBehavior returns for every
	 * instance, including ones already created.
	 */
	private static boolean mCollectBehavior = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before doOnCreate runs, so getOnCreateTime is already non-null when the collector
		// receives this activity.
		mOnCreateTime = new Date();

		UserBehaviorCollector.doOnCreate(this);
	}

	@Override
	/**
	 * 通过注解获取页面的唯一标识符
	 */
	public String getPageMask() {
		// getClass() reads the annotation from the runtime subclass, so a subclass without
		// NavigationConfig gets a null mask.
		NavigationConfig config = getClass().getAnnotation(NavigationConfig.class);
		return config != null ? config.mask() : null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stays null until onDestroy has run, so callers of getOnDestoryTime must expect null on a
		// live screen.
		mOnDestoryTime = new Date();
	}

	public final Date getOnCreateTime() {
		return mOnCreateTime;
	}

	public final Date getOnDestoryTime() {
		return mOnDestoryTime;
	}

	public boolean isCollectBehavior() {
		return mCollectBehavior;
	}

	public static void setCollectBehavior(boolean collect) {
		mCollectBehavior = collect;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// If the framework throws here, the exception is swallowed and the bundle may hold
			// only part of the state.
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			// 忽略保存状态时的异常
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			// 忽略恢复状态时的异常
		}
	}

}
