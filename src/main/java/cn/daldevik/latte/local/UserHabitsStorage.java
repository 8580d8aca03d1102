/*
 * Stores small app settings and usage markers as key-value pairs in one private SharedPreferences
 * file, with public key constants for callers. Each put overload and clearLockPassword writes
 * through its own editor and commits at once. Each getter supplies a fixed default when the key is
 * absent. Start and update times are stored as formatted strings, not numbers.
 */
package cn.daldevik.latte.local;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于保存用户在使用APP过程中积累的一些习惯的东西。
 */
public class UserHabitsStorage {
	private SharedPreferences share;
	private static final String COLLECTOR_NAME = "HEALTH_MANAGER_COLLECTOR";
	
	public static final String FIRST_STARTUP_BOOLEAN_FLAG = "start_up" ;
	
	//记录应用程序开启的时间
	public static final String STARTUP_TIME = "start_up_time" ;
	
	//记录用户类别
	public static final String TYPEID = "typeid" ;
	
	//是否自动检查版本更新
	public static final String AUTO_CHECK_UPDATE = "checkUpdate" ;
	
	public static final String RECEIVE_SMS = "receiveSms" ;
	
	//APP上次更新的时间
	public static final String APP_UPDATE_TIME = "appUpdateTime";
	
	//此值代表是否锁定个人资料。标示的是一个为锁定的状态
	public static final String IS_LOCK_PROFILE = "isLockProfile" ;
	
	//锁定个人资料的密码
	public static final String PROFILE_LOCK_PASSWORD = "profileLockPassword" ;
	
	//用来记录第一次注册
	public static final String FIRST_REGITER = "first_register" ;
	
	/**
	 * With a null context share stays null and every later call throws NullPointerException, so
	 * callers must pass a context.
	 */
	public UserHabitsStorage(Context c) {
		if (c != null) {
			share = c.getSharedPreferences(COLLECTOR_NAME, Context.MODE_PRIVATE);
		}
	}

	//采用string类型存
	public void put(String key, String value) {
		// commit writes synchronously before returning. All overloads share one key space, so
		// reading a key with a getter of a different type throws ClassCastException.
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, value);
		editor.commit();
	}

	//采用long类型来存
	public void put(String key, long time) {
		SharedPreferences.Editor editor = share.edit();
		editor.putLong(key, time);
		editor.commit();
	}
	
	//采用int类型来存
	public void put(String key, int value) {
		SharedPreferences.Editor editor = share.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	//boolean 类型
	public void put(String key, boolean value) {
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * A missing key gives -1, and getLong below does the same.
	 */
	public int getInt(String key) {
		return share.getInt(key, -1);
	}
	
	public boolean getTrueBoolean(String key){
		return share.getBoolean(key, true);
	}

	public String getString(String key) {
		return share.getString(key, null);
	}

	public long getLong(String key) {
		return share.getLong(key, -1);
	}

	// 更新APP更新的时间
	public void updateAppUpdateTime() {
		// Formats the current time with the default time zone and locale as year-month-day
		// hour:minute:second in 24-hour form.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		put(APP_UPDATE_TIME, formatter.format(new Date()));
	}

	// 获取APP更新的时间
	public String getAppUpdateTime() {
		return getString(APP_UPDATE_TIME);
	}

	// 记录应用程序启动时间
	public void updateStartApp() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		put(STARTUP_TIME, formatter.format(new Date()));
	}

	/**
	 * 获取应用程序启动时间
	 * 
	 * @return 应用程序启动时间
	 */
	public String getStartAppTime() {
		return getString(STARTUP_TIME);
	}
	
	public boolean isLockProfile(){
		// Defaults to true, so the profile counts as locked until setLockProfile(false) is stored;
		// after clearLockPassword removes the key, it reads true again.
		return share.getBoolean(IS_LOCK_PROFILE, true);
	}
	
	public void clearLockPassword(){
		SharedPreferences.Editor editor = share.edit();
		editor.remove(IS_LOCK_PROFILE);
		editor.remove(PROFILE_LOCK_PASSWORD);
		editor.commit();
	}
	
	public void setLockProfile(boolean isLock){
		put(IS_LOCK_PROFILE,isLock);
	}
	
	//获取锁定资料的密码
	public String getProfileLockPassword(){
		return share.getString(PROFILE_LOCK_PASSWORD, null); 
	}
	
	public void setProfileLockPassword(String pwd){
		put(PROFILE_LOCK_PASSWORD, pwd);
	}
}
