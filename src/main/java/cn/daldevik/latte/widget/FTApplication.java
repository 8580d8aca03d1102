/*
 * Sets up process-wide state when the app starts and hands it out to the rest of the app through a
 * static instance and many public fields. onCreate configures Universal Image Loader with an
 * unlimited disk cache, opens six SharedPreferences files, starts a three-thread executor and
 * records the version name and screen size, then publishes the instance. getInstance returns null
 * until onCreate has stored the instance, so anything that runs earlier cannot use it. Two
 * concurrent maps act as caches: one is handed out whole, and the other passes objects between
 * screens through put, remove and peek calls. Two atomic counters add up traffic byte counts, and
 * callers read and reset them together.
 */
package cn.daldevik.latte.widget;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import cn.daldevik.latte.entity.UploadData;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.local.UserHabitsStorage;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.ImageMemoryCache;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class FTApplication extends Application {

	private static final String TAG = "JCZHApplicatiaon";

	private ImageMemoryCache mBitmapCache;

	private static FTApplication mInstance;

	/**
	 * Returned whole by getCacher. Like mQuickCache, it is a ConcurrentHashMap, so a null key or
	 * value throws NullPointerException.
	 */
	private ConcurrentHashMap<Object, Object> mCache;
	/**
	 * Used only through quickCache, popCache and popCache_new.
	 */
	private ConcurrentHashMap<Object, Object> mQuickCache;
	
	private int screenWidth;
	private int screenHight;
	private float density;
	
	private UserCache usercache;
	
	

	private String mImei;
	private String mImsi;
	
	private String version;
	
	public List< UploadData> uploadLists;
	
	private UserHabitsStorage mUserHabitsCollector;
	
	/**
	 * Holds -1 until some screen stores a position.
	 */
	public static int play_position = -1;// 全局的播放位置，用于列表播放乐谱
	public static boolean isChat;//查找好友页面跳转到聊天页面 需要finish       普通聊天 返回需finish
	public static int choose_period = -1;
	private float mScale;
	/**
	 * Created in onCreate, so execRunnable throws NullPointerException if called before onCreate.
	 */
	private ExecutorService es;
	
	
	public static String unionid;// 绑定状态
	public static String pic;// 微信头像
	public static String nickname;// 微信昵称
	public static String wx_opid;//微信第三方登录绑定用户id
	public static boolean isWxLogin;//是否微信登录
	public static HttpResponseWrapper result;
	public static String iconUrl;
	public static String video_path;
	public static String head_pic_self;
	public static String musicPaperUrl_id;//播放的乐谱id
	public static DisplayMetrics metric;
	
	
	public boolean isStopUP;
	
	public static SharedPreferences sp2;//sp保存拍摄上传的信息
	public SharedPreferences sp1;//sp保存
	public SharedPreferences sp;//sp保存
	
	public SharedPreferences sp3;//sp保存微信登录信息信息
	
	public static SharedPreferences sp4;//sp保存  节拍器设定
	
	public SharedPreferences sp5;//sp保存  播放设定
	public static boolean dialog_jiepai_isPlaying = false;
	
	public  static boolean isSetting;
	
	public static boolean save_update;
	
	public static boolean isDialog;
	
	public static boolean isnotStu;
	
	public static boolean isFS;//是否粉丝登录
	
	public static boolean isNomal;//是否为一般用户登录
	
	public String  my_id;//我的开拍ftiao id
	public String my_name;
	
	public boolean isuploading_video;
	public boolean isuploading_pic;
	
	public static boolean isStartComing;//从桌面还是直接启动
	public static boolean isStartComing_yc;//直接取最新
	
	public boolean m_bKeyRight = true;

	public boolean ISNEWVERSION = false;
	
	public static LoginConfig loginConfig ;
	
	public boolean isSelect = false;
	
	public boolean isMyUploadActivity;//我的拍页面是否退出
	
	public boolean isComing;
	
	public boolean isFirstComing;//是否是第一次进入我的拍
	
	public static Tencent mTencent;//腾讯

	public static String accessToken;// 开拍token值
	
	public boolean play_only_wifi;
	
	public boolean mCollectBehavior = false;
	
	public boolean updateOrderFlag = true;//更新即时通讯列表开关
	
	public boolean updateFlag = true;
	
	public static long startTime;
	
	public static Timer timer;
	
	public String scardPath = "";// sdcard路径
	
	public static String roomName;//当前房间名字

//视频列表数据分页
	public Map< String, Map<String, Object>> map_paths = new LinkedHashMap<String, Map<String, Object>>();
	/**
	 * At most three tasks run at once. Further tasks wait in the fixed pool's unbounded queue and
	 * are not rejected.
	 */
	public void execRunnable(Runnable run) {
		es.execute(run);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// These flags are reset on each process start, whatever earlier runs left behind.
		isStartComing = true;
		isStartComing_yc = true;
		roomName = "";
		isuploading_video = false;
		isuploading_pic = false;
		isMyUploadActivity = false;
		isComing = false;
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "imageloader_Daldevik/Cache");
		uploadLists = new ArrayList<UploadData>();
		// Memory-cached images are capped at 100x100 pixels and only one size per image is kept.
		// Files are named by MD5 of the URI, the newest requests are served first (LIFO), and the
		// disk cache has no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(100, 100)
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.writeDebugLogs() // Remove for release app
				.build();
		// Runs before any Activity, so every screen can call ImageLoader display methods without
		// its own init.
		ImageLoader.getInstance().init(config);
		
		// sp2 and sp4 are static so they can be reached without the
		// instance, but they stay null until this runs.
		sp = getSharedPreferences("video_data", MODE_PRIVATE);
		sp1 = getSharedPreferences("IM_data", MODE_PRIVATE);
		sp2 = getSharedPreferences("pic_data", MODE_PRIVATE);
		sp3 = getSharedPreferences("login_data", MODE_PRIVATE);
		sp4 = getSharedPreferences("period_data", MODE_PRIVATE);
		 sp5 = getSharedPreferences("play_data", MODE_PRIVATE);
		 
		 
		 
		 // Falls back to false when the key has never been saved.
		 play_only_wifi = sp5.getBoolean("play_only_wifi", false);
		 
		 isNomal = false;
		 
		 es = Executors.newFixedThreadPool(3);
		mScale = getResources().getDisplayMetrics().density;
		mBitmapCache = new ImageMemoryCache(this);

		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Stays null when the package lookup fails, so callers of getVersion must handle null.
			version = null;
		}

		usercache = new UserCache(this);
		
		DisplayMetrics metric = new DisplayMetrics();
		metric = getResources().getDisplayMetrics();

		// Pixel size taken once at start; the setters can replace it later, for example after a
		// rotation.
		screenWidth = metric.widthPixels;
		screenHight = metric.heightPixels;
		density = metric.density;

		mUserHabitsCollector = new UserHabitsStorage(this);
		
		mCache = new ConcurrentHashMap<Object, Object>();
		mQuickCache = new ConcurrentHashMap<Object, Object>();
		// Published only after the fields above are set, so anyone who gets a non-null instance
		// sees them filled.
		mInstance = this;

		mPageInfos = new ArrayList<String>();

		phoneSendTraffic = new AtomicInteger();
		phoneReceiveTraffic = new AtomicInteger();
		
		// scardPath stays "" when external storage is not mounted.
		getScardPath();
	}

	public void getScardPath() {// sd卡路径
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			// Updates scardPath only when storage is mounted, so a later unmounted check keeps any
			// earlier path.
			scardPath = Environment.getExternalStorageDirectory().toString();
		}
	}

	public static FTApplication getInstance() {
		return mInstance;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
	public int getScreenHight() {
		return screenHight;
	}

	public void setScreenHight(int screenHight) {
		this.screenHight = screenHight;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public UserCache getUsercache() {
		return usercache;
	}

	public void setUsercache(UserCache usercache) {
		this.usercache = usercache;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public ImageMemoryCache getImageCache() {
		return mBitmapCache;
	}
	
	public String getImei() {
		return mImei;
	}

	public String getImsi() {
		return mImsi;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Stores under the key, replacing any earlier value for the same key.
	 */
	public void quickCache(Object key, Object value) {
		mQuickCache.put(key, value);
	}

	public Object popCache(Object key) {
		// Removes the entry, so a second popCache for the same key returns null.
		return mQuickCache.remove(key);
	}
	public Object popCache_new(Object key) {
		// Leaves the entry in place, so repeated calls return the same object until popCache
		// removes it.
		return mQuickCache.get(key);
	}

	public UserHabitsStorage getUserHabitsCollector() {
		return mUserHabitsCollector;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Frees only the app's own bitmap cache.
		mBitmapCache.clear();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	
	/**
	 * Tries "yyyy-MM-dd HH:mm:ss" first, then "yyyy-MM-dd". For example, "2015-03-02" fails the
	 * first pattern and parses as midnight local time. Returns null if both fail or time is null.
	 * New formatters are made on each call because SimpleDateFormat is not thread-safe.
	 */
	public Date parseTime(String time){
		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			date = formatter.parse(time);
		} catch(Exception e){}
		if(date!=null){
			return date;
		}
		else{
			SimpleDateFormat formatterother = new SimpleDateFormat("yyyy-MM-dd");
			try
			{
			date = formatterother.parse(time);
			} catch(Exception e){}
			return date;
		}
	}
	
	private ArrayList<String> mPageInfos;

	public ArrayList<String> getPageInfoList() {
		// Returns the live list, not a copy, so changes by one caller show up for all.
		return mPageInfos;
	}
	
	

	/**
	 * Atomic so network threads can add without locking. An int total wraps past
	 * Integer.MAX_VALUE.
	 */
	private AtomicInteger phoneSendTraffic;
	private AtomicInteger phoneReceiveTraffic;

	public void addToSendTraffic(int length) {
		phoneSendTraffic.addAndGet(length);
	}

	public void addToReceiveTraffic(int length) {
		phoneReceiveTraffic.addAndGet(length);
	}

	public int getAndClearSendTraffic() {
		// Reads the total and resets it in one step, so no addition between the read and the reset
		// is lost. For example, after adding 100 and 50 this returns 150 and the next call returns
		// 0.
		return phoneSendTraffic.getAndSet(0);
	}

	public int getAndClearReceiveTraffic() {
		return phoneReceiveTraffic.getAndSet(0);
	}

	/**
	 * Returns the live map, so callers read and write the shared cache directly.
	 */
	public ConcurrentHashMap<Object, Object> getCacher() {
		return mCache;
	}
}
