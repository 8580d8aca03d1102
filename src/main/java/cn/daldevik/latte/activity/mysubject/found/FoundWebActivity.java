/*
 * Shows a web page in a WebView and lets that page's scripts drive native screens through this
 * activity, which is exposed to JavaScript as the global jsObj. onCreate reads the URL and title
 * from the launching Intent and configures the WebView. It copies cookies from MyCookieStore into
 * the WebView's CookieManager when needed, then posts message 2 to mHandler; one second later that
 * message shows the loading dialog and loads mUrl. mtFindMore and the refresh button reuse the
 * same delayed message after changing mUrl or clearing the error flag. The titles list works as a
 * stack beside the WebView history: a page switch pushes, the back key pops, and onPageFinished
 * shows the top entry as the header title. Page file choosers open an image picker whose result
 * returns through onActivityResult to whichever callback is pending.
 */
package cn.daldevik.latte.activity.mysubject.found;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.EventNewLivePlayActivity;
import cn.daldevik.latte.activity.HucmEventDetailsActivity;
import cn.daldevik.latte.activity.myupload.MyUploadActivity;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.activity.share.ShareUtils;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.widget.WebLoadDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

/*
 * 发现
 */

@SuppressLint({ "JavascriptInterface", "NewApi", "SetJavaScriptEnabled" })
public class FoundWebActivity extends BaseActivity implements OnClickListener {
	public static final String ACTION_EVENT_ID = "eventId";
	// Extra keys shared by launch, which writes them, and onCreate, which reads them; the page URL
	// and title only arrive if both sides use the same keys.
	public static final String ACTION_URL = "url";
	public static final String ACTION_TITLE = "title";
	private WebView mWebView;
	private TextView tv_refresh;
	private String mUrl;
	private String mTitle;
	// Stays false until shouldOverrideUrlLoading has run once, so the very first navigation can
	// never trigger the login redirect.
	private boolean isProgressFinish = false;
	// Set by onReceivedError and cleared only by the refresh button; while it is true,
	// onPageFinished neither reveals the WebView nor changes the title.
	private boolean isReceivedError = false;
	// Request code used by all four chooser entry points, so onActivityResult must tell the
	// callbacks apart by which field is non-null, not by the code.
	private final static int FILECHOOSER_RESULTCODE = 1;
	// Pending single-Uri callback from the openFileChooser overloads; it is answered once in
	// onActivityResult and then set to null.
	private ValueCallback<Uri> valueCallback;
	// Pending array callback from onShowFileChooser; it is answered with a picked Uri or with
	// null, then cleared.
	private ValueCallback<Uri[]> filePathsCallback;
	// A child screen started with this code that returns RESULT_OK makes this screen close as
	// well, through back().
	public static final int REQCODE_BACK = 1000;
	private static final int SELECT_IMAGES = 101;

	// Stack of header titles: the entry from onCreate sits at the bottom, mtFindMore pushes, and
	// the back key pops before goBack.
	private List<String> titles = new ArrayList<String>();
	// Time in milliseconds of the last accepted mtFindMore or cvcOpusPlay call, shared by both; a
	// call at 1000 sets it, so a call at 1500 is dropped (500 < 800) and one at 1900 is accepted.
	private long moreTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		// Window features must be requested before setContentView, so this order cannot be
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);

		// Expects the url and title extras that launch puts on the Intent.
		Bundle options = getIntent().getExtras();
		mUrl = options.getString(ACTION_URL);
		mTitle = options.getString(ACTION_TITLE);

		if (titles == null) {
			titles = new ArrayList<String>();
		}
		titles.add(mTitle);

		mWebView = (WebView) findViewById(R.id.sys_webview);
		// Kept hidden until a page finishes without error, so a half-loaded or failed page is
		// never shown.
		mWebView.setVisibility(View.INVISIBLE);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(this);

		// JavaScript is on because pages call back into jsObj; general file access stays on, but
		// file URLs may not read other file URLs.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		mWebView.setWebChromeClient(new WebChromeClient(){
            
            // These three overloads are not declared in the public WebChromeClient; WebView
            // implementations that predate onShowFileChooser look them up by name, which is why
            // they carry no @Override.
            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            	// Replaces any earlier pending callback; onActivityResult answers only the one
            	// stored last.
            	valueCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                FoundWebActivity.this.startActivityForResult( Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE );
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            	valueCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                FoundWebActivity.this.startActivityForResult( Intent.createChooser( i, "完成操作需要使用"), FILECHOOSER_RESULTCODE );

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            	valueCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                FoundWebActivity.this.startActivityForResult( Intent.createChooser( i, "完成操作需要使用"), FILECHOOSER_RESULTCODE);

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Answers a still-pending request with null before replacing it, so the WebView's
                // earlier chooser is closed rather than left waiting.
                if (filePathsCallback != null) {
                    filePathsCallback.onReceiveValue(null);
                }
                filePathsCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                FoundWebActivity.this.startActivityForResult( Intent.createChooser( i, "完成操作需要使用"), FILECHOOSER_RESULTCODE);
                // Returning true tells the WebView that the app will deliver the result to
                // filePathCallback itself.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message,
                                     JsResult jsResult) {
                final JsResult result = jsResult;
                AlertDialog.Builder builder = new AlertDialog.Builder(FoundWebActivity.this)
                        .setTitle("温馨提示").setMessage(message)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                // Not cancelable, so the only way out is the confirm button, which calls
                // result.confirm and unblocks the page script waiting on alert().
                builder.setCancelable(false);
                builder.create();
                builder.show();

                // True means the app handled the alert, so the WebView shows no dialog of its own.
                return true;
            }

        });
		// Provisional header title until onPageFinished sets the top of the titles stack.
		mDefaultTopNavigation.setTitle(mTitle);
		mWebView.setWebViewClient(new WebViewClient() {
			/**
			 * 处理 SSO 登录地址，跳转到登录页
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				SLog.e("FoundWebActivity", "url : "+url);
				// Only after the first navigation, a URL starting with the fixed login prefix also
				// opens LoginActivity; the URL still goes on through the host check below.
				if(isProgressFinish&&(url.startsWith("http://www.app-portal.example/sso/login?service=http%3A%2F%2Fwww.app-portal.example%2Fj_spring_cas_security_check"))){
					Intent intent = new Intent(FoundWebActivity.this,
							LoginActivity.class);
							// CLEAR_TOP removes the screens above an existing LoginActivity in the
							// task instead of stacking a second one.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
				}
				isProgressFinish = true;
				// A link stays in the WebView only if its host equals the host of the current mUrl
				// or one of two fixed hosts, compared without case; any other host, or none at all
				// as in an opaque tel: link, goes to the system as ACTION_VIEW.
				Uri target = Uri.parse(url);
				String targetHost = target.getHost();
				String pageHost = Uri.parse(mUrl).getHost();
				if (targetHost == null || !(targetHost.equalsIgnoreCase(pageHost)
						|| targetHost.equalsIgnoreCase("www.app-portal.example")
						|| targetHost.equalsIgnoreCase("www.vendor.example"))) {
					try {
						// With no app to handle the link, the error is only logged, and true is
						// still returned so the WebView does not load it either.
						startActivity(new Intent(Intent.ACTION_VIEW, target));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				// The default WebViewClient returns false here, so allowed links load inside this
				// WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}

			public void onPageFinished(WebView view, String url) {
				if (!isReceivedError) {
					if (mWebView.getVisibility() == View.INVISIBLE) {
						mWebView.setVisibility(View.VISIBLE);
					}
					WebLoadDialog.dismiss(FoundWebActivity.this);

					// Shows the top of the titles stack; when back presses have emptied it, the
					// title from the launch Intent is used instead.
					if (titles != null && titles.size() > 0) {
						mDefaultTopNavigation.setTitle(titles.get(titles.size() - 1));
					} else {
						mDefaultTopNavigation.setTitle(mTitle);
					}
				}
			}

			// Hides the page and shows the refresh text, and sets the flag that keeps
			// onPageFinished from revealing the failed page.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				mWebView.setVisibility(View.INVISIBLE);
				tv_refresh.setVisibility(View.VISIBLE);
				isReceivedError = true;
				WebLoadDialog.dismiss(FoundWebActivity.this);
			}
		});

		// Every public @JavascriptInterface method of this activity becomes callable from page
		// scripts as jsObj.name(...).
		mWebView.addJavascriptInterface(this, "jsObj"); // 暴露为 javascript 的一个全局变量 jsObj

		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String cookieStr = cookieManager.getCookie(mUrl);
		// If the WebView already holds a cookie for mUrl whose string contains the fixed host
		// name, nothing is copied; otherwise every cookie in the shared store is written for mUrl.
		if (cookieStr != null && cookieStr.contains("www.app-portal.example")) {
		} else {
			if (MyCookieStore.cookieStore != null) {
				List<Cookie> cookies = MyCookieStore.cookieStore.getCookies();
				for (Cookie cookie : cookies) {
					// A cookie named sid with value 42, domain d and path / becomes "sid=42;
					// domain=d; path=/".
					cookieStr = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain() + "; path="
							+ cookie.getPath();
					cookieManager.setCookie(mUrl, cookieStr);
					CookieSyncManager.getInstance().sync();
				}
			}
		}
		 // The first load is delayed by one second through handler message 2, which also shows the
		 // loading dialog.
		 mHandler.sendEmptyMessageDelayed(2, 1000);
	}


	  
	  
	  @SuppressWarnings("deprecation")
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	      // Delivers a picked Uri as a one-element array, or null on cancel or missing data, then
	      // clears the field so the next chooser starts fresh.
	      if (requestCode == FILECHOOSER_RESULTCODE && filePathsCallback != null) {
	          Uri result = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
	          filePathsCallback.onReceiveValue(result != null ? new Uri[]{result} : null);
	          filePathsCallback = null;
	      }
	      // SELECT_IMAGES results also feed the single-Uri callback; with nothing pending, the
	      // method returns here.
	      if (requestCode == FILECHOOSER_RESULTCODE||requestCode == SELECT_IMAGES)
	      {
	          if (null == valueCallback) return;
	          // A cancelled pick still answers with null so the page can open the chooser again
	          // later.
	          if (resultCode != Activity.RESULT_OK) {
	        	  valueCallback.onReceiveValue(null);
	        	  valueCallback = null;
		          return;
	          } else {
		          Uri result = intent.getData();
		          valueCallback.onReceiveValue(result);
		          valueCallback = null;
	          }
	      }
	      
	      // Passes a successful result from a REQCODE_BACK child upward and closes this screen.
	      if(requestCode==REQCODE_BACK && resultCode==Activity.RESULT_OK) {
	    	  back();
	      }
	  }

	// Builds the Intent with the two extras that onCreate reads.
	public static void launch(Context mContext, String url, String title) {
		Intent intent = new Intent(mContext, FoundWebActivity.class);
		intent.putExtra(ACTION_URL, url);
		intent.putExtra(ACTION_TITLE, title);
		mContext.startActivity(intent);
	}
	
	/**
	 * 互动娱乐大赛
	 * @param competitorId 参赛者id
	 * @param eventId 赛事id
	 */
	@JavascriptInterface
	public void playHZYCompetitorOpus(int competitorId, int eventId) {
		// The numeric ids from the page are passed on as strings.
		HucmEventDetailsActivity.louncher(this,competitorId + "" , eventId + "");
	}
	
	// Passed as the last argument of onClickShare_qq.
	String appName = "音乐学堂";

	/**
	 * 分享到微信，朋友圈，qq，qq空间的的 ，
	 * @param url  分享地址
	 * @param targetType 分享类型
	 * @param title  标题
	 * @param content 内容
	 * @param imgUrl  图片地址
	 */
	@JavascriptInterface
	public void nativeShare(String url, String targetType, String title,
			String content, String imgUrl) {
		try {
			SLog.e("FoundWebActivity", "url : "+url +"   targetType : "+targetType +"  title : "+title +"   content : "+content +"   imgUrl : "+imgUrl);
			
			// Each argument arrives URL-encoded from the page and is decoded as UTF-8, so %20
			// becomes a space; these locals shadow the mUrl and mTitle fields, which stay
			// unchanged.
			String mUrl = URLDecoder.decode(url, "utf-8");
			String mTargetType = URLDecoder.decode(targetType, "utf-8");
			String mTitle = URLDecoder.decode(title, "utf-8");
			String mContent = URLDecoder.decode(content, "utf-8");
			String mImgUrl = URLDecoder.decode(imgUrl, "utf-8");
			// Each of four target codes picks one ShareUtils call, and wechatShare gets 1 for WXFC
			// and 0 for WX; any other code shares nothing but is still logged.
			if (mTargetType != null) {
				if (mTargetType.equals("WXFC")) {
					ShareUtils.getInstance(this).wechatShare(1, mUrl, mTitle,mContent, mImgUrl);
				} else if (mTargetType.equals("WX")) {
					ShareUtils.getInstance(this).wechatShare(0, mUrl, mTitle,mContent, mImgUrl);
				} else if (mTargetType.equals("QQ")) {
					ShareUtils.getInstance(this).onClickShare_qq(mTitle, mContent, mUrl, mImgUrl, appName);
				} else if (mTargetType.equals("QZONE")) {
					ShareUtils.getInstance(this).shareToQzone(mTitle, mContent, mUrl,new String[]{mImgUrl});
				}
				 SLog.e("FoundWebActivity", "url : "+mUrl +"   targetType : "+mTargetType +"  title : "+mTitle +"   content : "+mContent +"   imgUrl : "+mImgUrl);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 直接播放
	 */
	@JavascriptInterface
	public void nativePlay(String url) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		try {
			SLog.e("FoundWebActivity", "url : "+URLDecoder.decode(url, "utf-8"));
			// The decoded URL is paired with the MIME type video/M3U8 so the system resolves it to
			// an app that plays that type.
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
	
	/**
	 * 直播(hz&lz)
	 */
	@JavascriptInterface
	public void nativeLive(String url) {
		try {
			// An empty URL shows the event_no_live message, a URL starting with x shows
			// event_live_noStart, and any other URL opens EventNewLivePlayActivity.
			String mUrl = URLDecoder.decode(url, "UTF-8");
			SLog.e("FoundWebActivity", "mUrl : "+mUrl);
			if (mUrl != null && !"".equals(mUrl)) {//liveRtmpURL
				if(mUrl.startsWith("x")){
					Toast.makeText(this, getString(R.string.event_live_noStart), 
							Toast.LENGTH_SHORT).show();
				}else{
					EventNewLivePlayActivity.launch(this, mUrl);
				}
			} else {
				Toast.makeText(this, getString(R.string.event_no_live), 
						Toast.LENGTH_SHORT).show();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 原生上传作品(hz&lz)
	 */
	@JavascriptInterface
	public void nativeUpload(){
		MyUploadActivity.launch(this);
	}
	
	/**
	 * 	跳转至发现模块下不同的菜单栏
	 * @param us encode_uri,样式应该为javascript:mtFindmore("encode_uri",title),例如javascript:mtFindmore("encode_uri","音乐视频") 
	 */
	@JavascriptInterface
	public void mtFindMore(String us, String title) {
		// Calls within 800 ms of the last accepted mtFindMore or cvcOpusPlay are dropped; the
		// timestamp is updated before decoding, so even a call that fails decoding or the host
		// check restarts the window.
		if (System.currentTimeMillis() - moreTime < 800) {
			return;
		}
		moreTime = System.currentTimeMillis();
		try {
			String url = URLDecoder.decode(us, "UTF-8");
			String t = URLDecoder.decode(title, "UTF-8");
			// the page moves this screen only to the hosts whose links it keeps, as
			// shouldOverrideUrlLoading does, so the bridge stays with those pages
			String host = Uri.parse(url).getHost();
			if (host == null || !(host.equalsIgnoreCase(Uri.parse(mUrl).getHost())
					|| host.equalsIgnoreCase("www.app-portal.example")
					|| host.equalsIgnoreCase("www.vendor.example"))) {
				return;
			}
			// Changing mUrl also changes the page host that shouldOverrideUrlLoading compares
			// links against, and message 2 reads mUrl only when it runs, so it loads this new
			// page.
			mUrl = url;
			mTitle = t;

			if (titles == null) {
				titles = new ArrayList<String>();
			}
			// Each accepted page pushes one title, which the back key pops again.
			titles.add(t);
			mHandler.sendEmptyMessageDelayed(2, 1000);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			SLog.d("FragmentFoundWeb", "解码失败 url:" + us + "title:" + title);
		}
	}
    
    /**
	 * 	跳转至发现模块下不同的菜单栏
	 * @param us encode_uri
	 */
	@JavascriptInterface
	public void mtFindMore(String us) {
		// Uses a fixed default title, so this call goes through the same debounce, host check and
		// title stack.
		mtFindMore(us ,"发现更多");
	}
    
	/**
	 * 跳转至发现模块下影音部分
	 * @param vId 音乐视频id
	 */
    @JavascriptInterface
	public void mtNativeVideoOpusDtl(String vId) {
		FoundDetailPlayActivity.launch(this, vId);
	}
    
    /**
     * 	跳转至发现模块下你可能感兴趣方法jsObj.mtNativeRecommend(livingOut,id,href,title)
     * @param linkingOut  L:链接到视频  N:链接到地址
     * @param id          视频id
     * @param href        html
     * @param title       标题
     */
    @JavascriptInterface
	public void mtNativeRecommend(String linkingOut,String id,String href,String title) {
		// A null value is only logged; L opens the player for id; N passes the still-encoded href
		// and title to mtFindMore, which decodes them; any other value does nothing.
		if (linkingOut == null) {
			SLog.d("FragmentFoundWeb", "mtNativeRecommend linkingOut is null");
		} else {
			if (linkingOut.equals("L")) {
				FoundDetailPlayActivity.launch(this, id);
			}
			if (linkingOut.equals("N")) {
				// 继续加载web的地址
				mtFindMore(href, title);
			}
		}
	}
    
    /**
     * 	跳转至发现模块下猫耳乐团
     * @param id
     */
    @JavascriptInterface
	public void cvcOpusPlay(String id) {
		// Shares moreTime with mtFindMore, so a call 300 ms after an accepted mtFindMore is
		// dropped too.
		if (System.currentTimeMillis() - moreTime < 800) {
			return;
		}
		moreTime = System.currentTimeMillis();
		FoundMaskedDetailActivity.launch(this, id);
	}
    
    /**
     * 	 跳转至发现模块下 cv歌手
     * @param termId
     */
    @JavascriptInterface
	public void cvcMusicComment(String termId) {
		FoundTeacherSingActivity.launch(this, termId);
	}
    
    /**
     * 	 原生上传作品视频
     * @param type 根据类型对视频进行上传
     * @param schemeId 名称
     */
    @JavascriptInterface
	public void nativeVideoUpload(String type, String schemeId) {
		try {
			// Any exception, from decoding or from launching the upload screen, is caught and
			// logged.
			String videoTY = URLDecoder.decode(type, "utf-8");
			String id = URLDecoder.decode(schemeId, "utf-8");
			MyUploadActivity.launch(this, videoTY, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 	分享
     * @param picUrl        图片路径
     * @param url           主体网页的分享地址
     */
  @JavascriptInterface
  	public void cvcShareToFriend(String picUrl ,String url) {
  		try {
  			// Creates the share dialog and gives all four targets the same fixed title and text
  			// with the decoded page and picture URLs; the QZone target takes the picture as an
  			// array, and this method does not show the dialog itself.
  			String pUrl = URLDecoder.decode(picUrl, "utf-8");
  			String url2 = URLDecoder.decode(url, "utf-8");
  			ShareUtils.getInstance(this).createDialog();
  			ShareUtils.getInstance(this).getShareDialog().setWxFriendShareInfo("蒙面歌手好声音挑战赛", "这是一场不要脸的唱歌比赛......", url2, pUrl);
  			ShareUtils.getInstance(this).getShareDialog().setWxRingShareInfo("蒙面歌手好声音挑战赛", "这是一场不要脸的唱歌比赛......", url2, pUrl);
  			ShareUtils.getInstance(this).getShareDialog().setQQFriendShareInfo("蒙面歌手好声音挑战赛", "这是一场不要脸的唱歌比赛......", url2, pUrl);
  			ShareUtils.getInstance(this).getShareDialog().setQQZoneShareInfo("蒙面歌手好声音挑战赛", "这是一场不要脸的唱歌比赛......", url2, new String[]{pUrl});
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume while the static flag in HucmEventDetailsActivity is true;
		// nothing here resets it.
		if(HucmEventDetailsActivity.isEventWebReload){
			mWebView.reload();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
    @Override
    protected void onDestroy() {
        // Empties the title stack when the screen is destroyed.
        if (titles != null) {
            titles.clear();
        }
        super.onDestroy();
    }
	class webViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);

			return true;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On ACTION_DOWN of the back key, pops one title and steps back in web history, or closes
		// with a fade when there is no history; the key is consumed either way, and all other
		// events go to the superclass.
		boolean isClose = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				 SLog.e("FoundWebActivity", "dispatchKeyEvent Web");
				if (mWebView.canGoBack()) {
					if (titles != null && titles.size() > 0) {
						titles.remove(titles.size() - 1);
					}
					mWebView.goBack();
				} else {
					finish();
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
				isClose = true;
			}
		}

		if (!isClose) {
			isClose = super.dispatchKeyEvent(event);
		}
		return isClose;
	}

	@Override
	public void back() {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
	}

	
	@SuppressWarnings("resource")
	public String readInputStream(URL url) throws IOException {
		// 打开URL连接
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 获得URL的输入流
		InputStream inputStream = conn.getInputStream();
		// 创建字节输出流对象
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// 定义读取的长度
		int len = 0;
		// 循环读取流，读到</title>为止
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
			String outPut = new String(bos.toByteArray(), "UTF-8");
			if (outPut.indexOf("</title>") > 0) {
				break;
			}
		}
		bos.close();
		// 返回字符串
		String outPut = new String(bos.toByteArray(), "UTF-8");
		mTitle = outPut.substring(outPut.indexOf("<title>") + 7,
				outPut.indexOf("</title>"));
		SLog.e("FoundWebActivity", "title : "+mTitle);
		// The header is changed through message 1 so the update runs on the handler's thread
		// rather than the caller's.
		mHandler.sendEmptyMessage(1);
		return mTitle;
	}

	// Created with no Looper argument during activity construction, so it runs on the main thread.
	// Message 1 sets the header from mTitle, 2 shows the loading dialog and loads the current
	// mUrl, and 3 runs a fixed script in the page.
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mDefaultTopNavigation.setTitle(mTitle);
				break;
			case 2:
				WebLoadDialog.show(FoundWebActivity.this);
				mWebView.loadUrl(mUrl);
				break;
			case 3:
				mWebView.loadUrl("javascript:android_upload_callback(asd)");
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the refresh text and clears the error flag so onPageFinished can reveal the
		// WebView again, then reloads mUrl after one second.
		case R.id.tv_refresh:
			tv_refresh.setVisibility(View.GONE);
			isReceivedError = false;
			mHandler.sendEmptyMessageDelayed(2, 1000);
			break;
		default:
			break;
		}
	}
}
