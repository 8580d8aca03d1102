/*
 * Shows a web page named in the intent extras inside a WebView with script enabled. A chrome
 * client sends the page's file picks to a system image chooser and shows script alerts as blocking
 * dialogs. A web client opens links to other hosts in outside apps, and after the first link it
 * starts LoginActivity on one fixed login address. When the WebView holds no cookie that mentions
 * the site host, matching cookies from MyCookieStore are copied into it before a delayed first
 * load. The activity registers itself with the page as "jsObj", whose methods open play screens,
 * share content or start live playback.
 */
package cn.daldevik.latte.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.activity.share.ShareUtils;
import cn.daldevik.latte.request.MyCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;

public class EventWebActivity extends BaseActivity {
	/**
	 * Request code for every chooser started here. onActivityResult also accepts SELECT_IMAGES for
	 * the single-file callback.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final int SELECT_IMAGES = 101;
	
	/**
	 * Pending single-file callback from an openFileChooser overload. filePathsCallback holds the
	 * array callback from onShowFileChooser. onActivityResult answers and clears each one.
	 */
	private ValueCallback valueCallback;
	private ValueCallback<Uri[]> filePathsCallback;
	
	public static final String ACTION_EVENT_ID = "eventId";
	public static final String ACTION_URL = "url";
	public static final String ACTION_TITLE = "title";

	private WebView mWbEvent;
	private String eventId;
	private String url;
	private String title;
	private boolean isProgressFinish=false;

	private String jSessionID = null;
	private String substring;

	/**
	 * Created during field setup, so it runs on the main thread. Message 1 applies the title found
	 * by readInputStream, 2 loads url, and 3 calls a page script function.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mDefaultTopNavigation.setTitle(substring);
				break;
			case 2:
			    mWbEvent.loadUrl(url);
				break;
			case 3:
				mWbEvent.loadUrl("javascript:android_upload_callback(asd)");
				break;
			}
		};
	};
	private boolean isFirst = true;
	String appName = "示例应用";

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event_web);
		// The intent must carry extras, or bundle is null. launcher always adds all three.
		Bundle bundle = getIntent().getExtras();
		
		eventId = bundle.getString(ACTION_EVENT_ID);
		url = bundle.getString(ACTION_URL);
		title = bundle.getString(ACTION_TITLE);
		
		mWbEvent = (WebView) findViewById(R.id.wb_event);
		// Page scripts and the jsObj bridge both depend on script being enabled.
		mWbEvent.getSettings().setJavaScriptEnabled(true);
		 mWbEvent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		 mWbEvent.getSettings().setLoadsImagesAutomatically(true);
		 mWbEvent.getSettings().setAllowFileAccess(true);
		 // Pages loaded from file addresses cannot read other local files, even though file access
		 // is on.
		 mWbEvent.getSettings().setAllowFileAccessFromFileURLs(false);
		 mWbEvent.getSettings().setTextSize(WebSettings.TextSize.NORMAL);	
		
		
		mWbEvent.setWebChromeClient(new WebChromeClient(){
			
		   // 网页中选择文件时打开图片选择器
		   public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture){	       
		    		  
		     // The openFileChooser overloads have no @Override, since WebChromeClient declares no
		     // public method for them. Each one stores the callback and opens the image chooser.
		     valueCallback = uploadMsg;   
		     Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
		     i.addCategory(Intent.CATEGORY_OPENABLE);  
		     i.setType("image/*");  
		     EventWebActivity.this.startActivityForResult(  
		     Intent.createChooser(i,"完成操作需要使用"),  
		     FILECHOOSER_RESULTCODE );  
		    	 		  
		 }  

		   public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {  
		   
		     valueCallback = uploadMsg;   
		     Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
		     i.addCategory(Intent.CATEGORY_OPENABLE);  
		     i.setType("image/*");  
		     EventWebActivity.this.startActivityForResult(  
		     Intent.createChooser(i,"完成操作需要使用"),  
		     FILECHOOSER_RESULTCODE );  
		        }  
		 
		  public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
		        valueCallback = uploadMsg;   
		        Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
		        i.addCategory(Intent.CATEGORY_OPENABLE);  
		        i.setType("image/*");  
		        EventWebActivity.this.startActivityForResult(  
		        Intent.createChooser(i,"完成操作需要使用"),  
		        FILECHOOSER_RESULTCODE );  
		               
		        }  
	
		   @Override
		   public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		     // A chooser still waiting is answered with null first, so no earlier callback is left
		     // without a reply.
		     if (filePathsCallback != null) {
		         filePathsCallback.onReceiveValue(null);
		     }
		     filePathsCallback = filePathCallback;
		     Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		     i.addCategory(Intent.CATEGORY_OPENABLE);
		     i.setType("image/*");
		     EventWebActivity.this.startActivityForResult(
		     Intent.createChooser(i,"完成操作需要使用"),
		     FILECHOOSER_RESULTCODE );
		     // Returning true tells the WebView this activity will answer filePathCallback.
		     return true;
		   }

		   @Override
		   public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
		
		       // The dialog cannot be cancelled, and result.confirm() is called only from the
		       // button, so the page script waits until the user taps it.
		       AlertDialog.Builder builder=new AlertDialog.Builder(EventWebActivity.this)
		               .setTitle("温馨提示")
		               .setMessage(message)
		               .setPositiveButton("确认", new DialogInterface.OnClickListener() {
		                   
		                   @Override
		                   public void onClick(DialogInterface dialog, int which) {
		                      result.confirm();
		                   }
		               });
		               builder.setCancelable(false);
		                builder.create();
		                  builder.show();
		               return true;
		   }
 
		}
);
		
		// This title shows first. Message 1 from readInputStream can replace it.
		mDefaultTopNavigation.setTitle(title);
		mWbEvent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("star", "url : " + url);
				// false on the first intercepted link, so the login redirect applies only from the
				// second link onward. The host check below still runs either way.
				if(isProgressFinish){
					if (url.startsWith("http://www.lessons.example/sso/login?service=http%3A%2F%2Fwww.lessons.example%2Fj_spring_cas_security_check")) {
						Intent intent5 = new Intent(EventWebActivity.this, LoginActivity.class);
						intent5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent5);
					}
				}
				isProgressFinish=true;
				String linkHost = Uri.parse(url).getHost();
				String startHost = EventWebActivity.this.url != null ? Uri.parse(EventWebActivity.this.url).getHost() : null;
				// A link stays inside when its host matches the start host or the fixed site host,
				// or a subdomain of either. Anything else goes to ACTION_VIEW and returns true, so
				// the WebView does not load it.
				if (!hostMatchesDomain(linkHost, startHost) && !hostMatchesDomain(linkHost, "www.lessons.example")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// With no app able to open the link it is only logged, and it is still
						// reported as handled.
						e.printStackTrace();
					}
					return true;
				}
				// The default returns false, so the WebView loads links on matching hosts itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// On API 17 and later, the page can call only the methods marked @JavascriptInterface.
		mWbEvent.addJavascriptInterface(this, "jsObj");
		 // createInstance must come before getInstance, or the legacy sync manager throws.
		 CookieSyncManager.createInstance(this);
		    CookieSyncManager.getInstance().startSync();
		    CookieManager cookieManager = CookieManager.getInstance();
		    cookieManager.setAcceptCookie(true);
		    // getCookie returns null when there are no cookies. Otherwise each pair is searched
		    // for the site host text, and one hit skips the copy below.
		    String oldCookies = cookieManager.getCookie(url);
		    boolean isDaldevik=true;
		    if (oldCookies != null) {
		        String[] cookieSplits = oldCookies.split(";");
		        for (String cookieSplit : cookieSplits) {
		            if (cookieSplit.contains("www.lessons.example")) {
		                isDaldevik=false;
		                break;
		            }
		        }
		     }
		    
		  // 没有站点Cookie时,把登录得到的Cookie同步到WebView
		  if(isDaldevik){
				
				// Each cookie whose domain covers the start host is rebuilt as "name=value;
				// domain=...; path=..." and synced right away. A null url host matches nothing, so
				// no cookie is copied.
				List<Cookie> cookies =MyCookieStore.cookieStore.getCookies();
				String urlHost = url != null ? Uri.parse(url).getHost() : null;

				for (Cookie cookie : cookies) {
					if (!hostMatchesDomain(urlHost, cookie.getDomain())) {
						continue;
					}
					 String cookieString = cookie.getName() + "=" + cookie.getValue()
			                    + "; domain=" + cookie.getDomain() + "; path="
			                    + cookie.getPath();
			        cookieManager.setCookie(url, cookieString);
			        CookieSyncManager.getInstance().sync();
				}
			}

		    // The first load waits 1000 ms and runs through message 2, after the cookie copy
		    // above.
		    mHandler.sendEmptyMessageDelayed(2,1000);
		    Log.e("star", "web url : " + url);
	}
	@Override
    protected void onActivityResult(int requestCode , int resultCode ,
    Intent intent){  
		
		// A cancelled pick gives null and a successful one gives the returned Uri. The callback is
		// cleared either way, so it answers only once.
		if ((requestCode==FILECHOOSER_RESULTCODE||requestCode==SELECT_IMAGES) && valueCallback != null) {  
			if (resultCode != RESULT_OK) {
				valueCallback.onReceiveValue(null);
				valueCallback = null;
			} else {
				valueCallback.onReceiveValue(intent.getData());
				valueCallback = null;
			}
		}
		// One picked Uri is wrapped in a one-element array. A cancel or an empty result gives
		// null.
		if (requestCode==FILECHOOSER_RESULTCODE && filePathsCallback != null) {
			Uri result = (resultCode == RESULT_OK && intent != null) ? intent.getData() : null;
			filePathsCallback.onReceiveValue(result != null ? new Uri[]{result} : null);
			filePathsCallback = null;
		}
    }
	
	/**
	 * Compares hosts ignoring case and drops one leading dot from the domain. It matches an exact
	 * host or any host ending in "." + domain. "Sub.Site" with ".site" gives true, "xsite" with
	 * "site" gives false, and a null argument or a domain of "." gives false.
	 */
	private static boolean hostMatchesDomain(String host, String domain) {
		if (host == null || domain == null) {
			return false;
		}
		String h = host.toLowerCase(Locale.US);
		String d = domain.toLowerCase(Locale.US);
		if (d.startsWith(".")) {
			d = d.substring(1);
		}
		return d.length() > 0 && (h.equals(d) || h.endsWith("." + d));
	}

	/**
	 * Fills the three extras onCreate reads.
	 */
	public static void launcher(Context context, String eventId, String url, String title) {
		Intent intent = new Intent(context, EventWebActivity.class);
		intent.putExtra(ACTION_EVENT_ID, eventId);
		intent.putExtra(ACTION_URL, url);
		intent.putExtra(ACTION_TITLE, title);
		context.startActivity(intent);
	}

	@JavascriptInterface
	public void playHZYCompetitorOpus(int competitorId,int competitionId) {

		// Both ids are passed on as decimal strings.
		HucmEventDetailsActivity.louncher(this,
				competitorId+"",competitionId+"");
	}

	@JavascriptInterface
	public void playCompetitionOpus(int id, String category) {
		// SINGLE_TOP reuses an EventPlayActivity already on top. eventId comes from this
		// activity's own intent.
		Intent it = new Intent(EventWebActivity.this, EventPlayActivity.class);

		it.putExtra("competitionOpusId", id);
		it.putExtra("opusCategory", category);
		it.putExtra("eventId", eventId);
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(it);
	}

	// targetType: WXFC 微信朋友圈 / WX 微信好友 / QQ / QZONE
	@JavascriptInterface
	public void nativeShare(String url, String targetType, String title,
			String content, String imgUrl) {
		try {
			//首先判断哪个网站
		     Log.e("star", "url : " + url + "   targetType : " + targetType+"  title : "+title
							 +"   content : "+content+"   imgUrl : "+imgUrl);
		  // Every argument is URL-decoded as UTF-8, so all five must be non-null.
		  String mUrl = URLDecoder.decode(url,"utf-8");	 
		  String  mTargetType=URLDecoder.decode(targetType,"utf-8");
		  String  mTitle=URLDecoder.decode(title,"utf-8");
		  String  mContent=URLDecoder.decode(content,"utf-8");
		  String  mImgUrl=URLDecoder.decode(imgUrl,"utf-8");

			//1表示朋友圈,0表示微信好友
			if (mTargetType!=null) {
				// An unknown target code shares nothing and only reaches the log line below.
				if(mTargetType.equals("WXFC")){
					
				ShareUtils.getInstance(this).wechatShare(1, mUrl, mTitle, mContent, mImgUrl);	
				}
				else if(mTargetType.equals("WX")){
					ShareUtils.getInstance(this).wechatShare(0, mUrl, mTitle, mContent, mImgUrl);	
				}
				else if(mTargetType.equals("QQ")){
					ShareUtils.getInstance(this)
							.onClickShare_qq(mTitle, mContent, mUrl, mImgUrl, appName);
	
				}else if(mTargetType.equals("QZONE")){

			             ShareUtils.getInstance(this).shareToQzone(mTitle, mContent, mUrl, new String[]{mImgUrl});
			
		            }
			
			Log.e("star", "url : " + mUrl + "   targetType : " + mTargetType+"  title : "+mTitle
					 +"   content : "+mContent+"   imgUrl : "+mImgUrl);
			}
			
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	// * @param url 播放视频的链接地址
	@JavascriptInterface
	public void nativePlay(String url) {
		
		//m3u8播放
		   Intent it = new Intent(Intent.ACTION_VIEW);

		try {
			Log.e("star", "url : " + URLDecoder.decode(url,"utf-8"));
			   // The decoded address is typed as video/M3U8, which limits the apps Android offers
			   // to open it.
			   it.setDataAndType(Uri.parse(URLDecoder.decode(url,"utf-8")), "video/M3U8");
			   // only a web address goes to the player, no other kind of link that the page names
			   String scheme = it.getData().getScheme();
			   if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				   startActivity(it);
			   }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			// Having no player app installed is only logged.
			e.printStackTrace();
		}
	}
	
	//直播的url
	@JavascriptInterface
	public void nativeLive(String url) {
		
		try {
			String mUrl = URLDecoder.decode(url, "UTF-8");
			Log.e("star", "mUrl : " + mUrl);
			// Only an empty string reaches the first toast, since decode never returns null for a
			// non-null input. Any other address without the leading x goes to
			// EventNewLivePlayActivity, which rejects non-http(s) addresses.
			if (mUrl == null || "".equals(mUrl)) {
				Toast.makeText(this, getString(R.string.event_no_live), Toast.LENGTH_SHORT).show();
			} else {
				//表示未开始
				if(mUrl.startsWith("x")){
					Toast.makeText(this, getString(R.string.event_live_noStart), Toast.LENGTH_SHORT).show();

				}else{ 
					EventNewLivePlayActivity.launch(this, mUrl);
				}
				
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("star", "onResume");
		// A static flag owned by another activity. It is not cleared here, so every resume reloads
		// the page while it stays set.
		if(HucmEventDetailsActivity.isEventWebReload){
			mWbEvent.reload();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("star", "onPause");
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("star", "onDestroy");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any back key event is consumed while the WebView has history. Otherwise BaseActivity
		// handles it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Log.e("star", "dispatchKeyEvent Web");
			if(mWbEvent.canGoBack()){
				mWbEvent.goBack();
				return true;
			}
			
		}

		return super.dispatchKeyEvent(event);
	}
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;

		}
	}

	/**
	 * Does network I/O, so it must run off the main thread. The title is applied through message 1
	 * for that reason.
	 */
	public String readInputStream(URL url) throws IOException {

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream inputStream = conn.getInputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// 读到</title>为止即可
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
			String html = new String(bos.toByteArray(), "UTF-8");
			if (html.indexOf("</title>") > 0) {
				break;
			}

		}
		bos.close();
		String data = new String(bos.toByteArray(), "UTF-8");
		// Takes the text between the tags. For "<html><title>Hi</title>", the start is 6 + 7 = 13
		// and the end is 15, giving "Hi". The page must contain both tags, or substring throws.
		substring = data.substring(data.indexOf("<title>") + 7,
				data.indexOf("</title>"));
		Log.e("star", "substring : " + substring);
		mHandler.sendEmptyMessage(1);
		return substring;

	}
}
