/*
 * Hosts a MineWebView inside a SwipeRefreshLayout and loads one fixed page into it, with native
 * hooks that the page calls through a JavaScript bridge. initView adjusts the swipe distance, sets
 * up the web view, its chrome and navigation clients and the "jsObj" bridge, and copies stored
 * cookies into the WebView cookie manager. It then posts message 1 to mHandler, which loads url
 * after 1 s; a pull-to-refresh posts the same message. File-chooser callbacks are kept in fields
 * until onActivityResult answers them. The bridge methods URL-decode their arguments and start
 * activities, share or play media.
 */
package cn.daldevik.latte.fragment.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.EventNewLivePlayActivity;
import cn.daldevik.latte.activity.EventPlayActivity;
import cn.daldevik.latte.activity.HucmEventDetailsActivity;
import cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivity;
import cn.daldevik.latte.activity.mysubject.found.FoundWebActivity;
import cn.daldevik.latte.activity.myupload.MyUploadActivity;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.activity.share.ShareUtils;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.widget.MineWebView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class FragmentFoundWeb extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener{

	private MineWebView mWbEvent;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Passed to the web view in initView, so setViewPager has to be called before the view is
	 * created.
	 */
	private ViewPager mPageVp;
	/**
	 * Single-Uri chooser callback, set by the openFileChooser overloads and answered in
	 * onActivityResult.
	 */
	private ValueCallback<Uri> valueCallback;
	/**
	 * Multi-Uri chooser callback from onShowFileChooser; it is answered once and then set back to
	 * null.
	 */
	private ValueCallback<Uri[]> filePathsCallback;

	public static final String ACTION_TITLE = "title";
	public static final String ACTION_URL = "url";
	public static final String ACTION_EVENT_ID="eventId";

	// 跳转到Activity请求码
	private static final int SELECT_IMAGES = 101;
	/**
	 * Request code used by every chooser intent below. onActivityResult also accepts SELECT_IMAGES
	 * for the single-Uri callback.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;

	private String url;
	private String eventId ;
	/**
	 * Stays false until the first intercepted navigation, so the login-redirect check applies only
	 * from the second one onward.
	 */
	private boolean isProgressFinish = false;
	/**
	 * Passed as the last argument to onClickShare_qq in nativeShare.
	 */
	String appName = "示例应用";

	public void setViewPager(ViewPager parentPager) {
		mPageVp = parentPager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_webview_refresh,
				container, false);
		initView(view);
		return view;
	}

	private void initView(View fragmentView) {

		mSwipeLayout = (SwipeRefreshLayout) fragmentView
				.findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		ViewTreeObserver vto = mSwipeLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			// Runs after layout, when the parent's height is known. The trigger distance is the
			// smaller of 60% of the parent height and 300 dp. For example, a 1000 px parent at
			// density 3 gives min(600, 900) = 600 px.
			@Override
			public void onGlobalLayout() {
				/**
				 * 获取屏幕密度
				 */
				DisplayMetrics dm = getResources().getDisplayMetrics();
				/**
				 * 设置下拉刷新距离
				 */
				Float mDistanceToTriggerSync = Math.min(
						((View) mSwipeLayout.getParent()).getHeight() * 0.6f,
						300 * dm.density);
				/**
				 * 反射SwipRefreshLayout设置刷新距离
				 */
				try {
					// Writes the private field by reflection. If it is missing, the exception is
					// caught and the layout keeps its default distance.
					Field field = SwipeRefreshLayout.class
							.getDeclaredField("mDistanceToTriggerSync");
					field.setAccessible(true);
					field.setFloat(mSwipeLayout, mDistanceToTriggerSync);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Removes the listener so the distance is set only once; API 16 renamed the
				// removal method.
				ViewTreeObserver obs = mSwipeLayout.getViewTreeObserver();
				if (Build.VERSION.SDK_INT >= 16) {
					obs.removeOnGlobalLayoutListener(this);
				} else {
					obs.removeGlobalOnLayoutListener(this);
				}
			}
		});

		// 设置下拉刷新时的颜色值,颜色值需要定义在xml中
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_blue_bright);

		// Also used by mHandler's load, by the host check in shouldOverrideUrlLoading and by the
		// cookie lookup.
		url = "https://app.vendor.example/app/mt/find.html";
		
		
		mWbEvent = (MineWebView) fragmentView.findViewById(R.id.sys_webview);
		mWbEvent.setViewPager(mPageVp);
		mWbEvent.getSettings().setJavaScriptEnabled(true);
		mWbEvent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		mWbEvent.getSettings().setLoadsImagesAutomatically(true);
		mWbEvent.getSettings().setAllowFileAccess(true);
		mWbEvent.getSettings().setAllowFileAccessFromFileURLs(false);
		mWbEvent.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		
		
		mWbEvent.setWebChromeClient(new WebChromeClient(){
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				valueCallback = uploadMsg;
				//调用系统的图片选择
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
				i.addCategory(Intent.CATEGORY_OPENABLE);  
				i.setType("image/*");  
				startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE); 
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				valueCallback = uploadMsg;
				//调用系统的图片选择
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
				i.addCategory(Intent.CATEGORY_OPENABLE);  
				i.setType("image/*");  
				startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE); 
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				valueCallback = uploadMsg;
				//调用系统的图片选择
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
				i.addCategory(Intent.CATEGORY_OPENABLE);  
				i.setType("image/*");  
				startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE); 
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Any earlier pending callback is answered with null before it is replaced, so the
				// web view is not left waiting on it.
				if (filePathsCallback != null) {
					filePathsCallback.onReceiveValue(null);
				}
				filePathsCallback = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE);
				// Returning true means the app will answer filePathCallback, which happens in
				// onActivityResult.
				return true;
			}
		

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				// Shows page alerts as a dialog that cannot be cancelled. result.confirm runs only
				// when the button is tapped.
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
						.setTitle("温馨提示").setMessage(message)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								});
				b.setCancelable(false);
				b.create();
				b.show();

				return true;
			}
		});
		
		mWbEvent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				SLog.e("FragmentFoundWeb","url : "+url);
				// After the first navigation, a request to this login address also starts
				// LoginActivity. There is no return here, so the host check below still runs.
				if (isProgressFinish
						&& url.startsWith("http://www.vendor.example/sso/login?service=http%3A%2F%2Fwww.vendor.example%2Fj_spring_cas_security_check")) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				}
				isProgressFinish = true;
				Uri target = Uri.parse(url);
				String targetHost = target.getHost();
				String pageHost = Uri.parse(FragmentFoundWeb.this.url).getHost();
				// A URL with no host, or with a host other than the page's own or the second
				// allowed host, is handed to ACTION_VIEW. Returning true keeps the web view from
				// loading it; if no app can open it, it is simply dropped.
				if (targetHost == null || !(targetHost.equalsIgnoreCase(pageHost)
						|| targetHost.equalsIgnoreCase("www.vendor.example"))) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, target));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Ends the spinner for both the first load and pull-to-refresh loads.
				mSwipeLayout.setRefreshing(false);
			}
		});

		// The page reaches this fragment's @JavascriptInterface methods under the name "jsObj".
		mWbEvent.addJavascriptInterface(this, "jsObj");
		
		// 给WebView设置cookie
				CookieSyncManager cookieSyncManager = CookieSyncManager
						.createInstance(getActivity());
				cookieSyncManager.startSync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);

				// Cookies are copied only when the cookie string for url is null or does not
				// contain the allowed host text. Each one is written as "name=value; domain=…;
				// path=…" and synced right after.
				String oldCookies = cookieManager.getCookie(url);
				if (oldCookies == null
						|| !oldCookies.contains("www.vendor.example")) {
					if (MyCookieStore.cookieStore != null) {
						List<Cookie> cookies = MyCookieStore.cookieStore
								.getCookies();

						for (Cookie cookie : cookies) {
							String cookieString = cookie.getName() + "="
									+ cookie.getValue() + "; domain="
									+ cookie.getDomain() + "; path="
									+ cookie.getPath();
							cookieManager.setCookie(url, cookieString);
							CookieSyncManager.getInstance().sync();
						}
					}
				} 

		// The load is posted 1 s after the cookies are written.
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Message 1 loads url; every other message is ignored.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				mWbEvent.loadUrl(url);
				
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled or failed result answers the single-Uri callback with null; otherwise it
		// gets the returned data Uri.
		if (requestCode == FILECHOOSER_RESULTCODE || requestCode == SELECT_IMAGES) {
			if(valueCallback != null){
				if (resultCode != Activity.RESULT_OK) {
					valueCallback.onReceiveValue(null);
					valueCallback = null;
				} else {
					valueCallback.onReceiveValue(intent.getData());
					valueCallback = null;
				}
			}
			
		}
		if (requestCode == FILECHOOSER_RESULTCODE && filePathsCallback != null) {
			// A single returned Uri is wrapped in a one-element array. Cancelling, or getting no
			// intent back, answers with null.
			Uri result = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
			filePathsCallback.onReceiveValue(result != null ? new Uri[]{result} : null);
			filePathsCallback = null;
		}
	}
	
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void playHZYCompetitorOpus(int  competitorId, int competitionId){
		// Forwards both ids as strings.
		HucmEventDetailsActivity.louncher(getActivity(), competitorId+"", competitionId+"");
	}
	
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void playCompetitionOpus(int id, String opusCategory){
		
		// SINGLE_TOP is set, and the opus id, category and eventId field go along as extras.
		Intent intent = new Intent(getActivity(), EventPlayActivity.class);
		
		intent.putExtra("competitionOpusId", id);
		intent.putExtra("opusCategory", opusCategory);
		intent.putExtra("eventId", eventId);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		startActivity(intent);
		
	}
	
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void nativeShare(String url ,String targetType, String title, String content ,String imgUrl ){
		try {
			SLog.e("FragmentFoundWeb", "url : "+url + "   targetType : "+targetType + "  title : "+title + "   content : "+content + "   imgUrl : "+imgUrl);
			// Each argument is URL-decoded as UTF-8 before use.
			String mUrl = URLDecoder.decode(url, "utf-8");
			String mTargetType = URLDecoder.decode(targetType, "utf-8");
			String mTitle = URLDecoder.decode(title, "utf-8");
			String mContent = URLDecoder.decode(content, "utf-8");
			String mImgUrl = URLDecoder.decode(imgUrl, "utf-8");
			// "WXFC" and "WX" call wechatShare with 1 and 0, "QQ" calls onClickShare_qq and
			// "QZONE" passes the image as a one-element array. Any other code shares nothing but
			// is still logged.
			if (mTargetType != null) {
				if (mTargetType.equals("WXFC")) {
					ShareUtils.getInstance(getActivity()).wechatShare(1, mUrl, mTitle, mContent, mImgUrl);
				}else if (mTargetType.equals("WX")) {
					ShareUtils.getInstance(getActivity()).wechatShare(0, mUrl, mTitle, mContent, mImgUrl);
				}else if (mTargetType.equals("QQ")) {
					ShareUtils.getInstance(getActivity()).onClickShare_qq(mTitle, mContent, mUrl,
							mImgUrl, appName);
				}else if (mTargetType.equals("QZONE")) {
					ShareUtils.getInstance(getActivity()).shareToQzone(mTitle, mContent, mUrl, new String[]{mImgUrl});
				}
				SLog.e("FragmentFoundWeb", "url : "+mUrl + "   targetType : "+mTargetType + "  title : "+mTitle + "   content : "+mContent + "   imgUrl : "+mImgUrl);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void nativePlay(String url){
		Intent it = new Intent(Intent.ACTION_VIEW);
		try {
			SLog.e("FragmentFoundWeb", "url : "+URLDecoder.decode(url, "utf-8"));
			// Declares the decoded address as "video/M3U8" so a matching player can handle it.
			it.setDataAndType(Uri.parse(URLDecoder.decode(url, "utf-8")), "video/M3U8");
			// only a web address goes to the player, no other kind of link that the page names
			String scheme = it.getData().getScheme();
			if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				startActivity(it);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void nativeLive(String url) {
		try {
			String mUrl = URLDecoder.decode(url, "UTF-8");
			SLog.e("FragmentFoundWeb", "mUrl : "+mUrl);
			// An empty address gives one toast and an address starting with "x" gives another;
			// anything else opens the live player.
			if (mUrl == null || "".equals(mUrl)) {// 未设置直播地址
				Toast.makeText(getActivity(),  getString(R.string.event_no_live),
						Toast.LENGTH_SHORT).show();

			} else {
				if (mUrl.startsWith("x")) {
					Toast.makeText(getActivity(),  getString(R.string.event_live_noStart),
							Toast.LENGTH_SHORT).show();
				} else {
					EventNewLivePlayActivity.launch(getActivity(), mUrl);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void preventParentTouchEvent(){
		// Lets the page ask the web view to call preventParentTouch(true).
		mWbEvent.preventParentTouch(true);
	}
	
	/**
	 * @方法名：nativeUpload
	 * @Description：上传作品
	 */
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void nativeUpload(){
		MyUploadActivity.launch(getActivity());
	}
	
	/**
	 * @方法名：mtFindMore
	 * @Description：发现更多
	 */
	@JavascriptInterface
	public void mtFindMore(String url, String title) {
		String moreUrl;
		String moreTitle;
		// If decoding fails, the failure is logged and nothing is launched.
		try {
			moreUrl = URLDecoder.decode(url, "UTF-8");
			moreTitle = URLDecoder.decode(title, "UTF-8");
			FoundWebActivity.launch(getActivity(), moreUrl, moreTitle);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			SLog.d("FragmentFoundWeb", "解码失败 url:"+url+"title:"+title);
		}
	}
	
	@JavascriptInterface
	public void mtFindMore(String url){
		// Uses a fixed default title.
		mtFindMore(url,"发现更多");
	}
	
	/**
	 * @方法名：mtNativeVideoOpusDtl
	 * @Description：跳转视频详情页
	 */
	@JavascriptInterface
	public void mtNativeVideoOpusDtl(String videoId) {
		FoundDetailPlayActivity.launch(getActivity(),videoId);
	}
	
	
	@JavascriptInterface
	public void mtNativeRecommend(String linkingOut, String recommendId,
			String recommendHref, String recommendName) {
		// "L" opens the detail player by recommendId; "N" opens recommendHref titled recommendName
		// through mtFindMore. Any other value does nothing.
		if(linkingOut == null){
			SLog.d("FragmentFoundWeb", "mtNativeRecommend linkingOut is null");
		}
		else{
			if(linkingOut.equals("L")){
				FoundDetailPlayActivity.launch(getActivity(),recommendId);
			}
			if(linkingOut.equals("N")){
				mtFindMore(recommendHref,recommendName);
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// Reloads through the same delayed message as the first load; onPageFinished stops the
		// spinner.
		mHandler.sendEmptyMessageDelayed(1, 1000);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
