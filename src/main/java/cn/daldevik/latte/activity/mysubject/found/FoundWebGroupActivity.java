/*
 * Shows a web page whose address and title arrive as intent extras, and gives page scripts a
 * bridge named "jsObj" that opens native screens, shares, plays video and starts uploads. onCreate
 * sets up the WebView and its two clients, copies cookies from MyCookieStore into CookieManager
 * for the page address, and posts message 2 to mHandler one second later; that message shows the
 * loading dialog and loads mUrl. The WebViewClient keeps links on the page's host or the fixed app
 * host inside the view and hands the rest to the system. On a load error a refresh view replaces
 * the page, and tapping it posts the same delayed load again. Image picks asked for by the page go
 * out through a chooser and come back through onActivityResult to whichever ValueCallback was
 * stored.
 */
package cn.daldevik.latte.activity.mysubject.found;

import android.annotation.SuppressLint;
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
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Implements OnClickListener only for the refresh view; onClick ignores every other id.
 */
public class FoundWebGroupActivity extends BaseActivity implements View.OnClickListener {
	private WebView mWebView;
	private String mUrl, mTitle;
	private TextView tv_refresh;
	/**
	 * isProgressFinish turns true after the first intercepted navigation, so the login check skips
	 * that first URL. isReceivedError is set by onReceivedError and cleared only by the refresh
	 * tap; while it is set, onPageFinished leaves the page hidden.
	 */
	private boolean isProgressFinish = false, isReceivedError = false;
	private static final int SELECT_IMAGES = 101;
	/**
	 * Time in milliseconds of the last accepted mtFindMore or cvcOpusPlay call. It is shared, so a
	 * call to either within 800 ms of the other is dropped. It starts at 0, so the first call
	 * always passes.
	 */
	private long moreTime;

	/**
	 * A result with this request code and RESULT_OK makes onActivityResult call back(), which
	 * closes this screen with RESULT_OK as well.
	 */
	public final static int REQCODE_BACK = 1000;

	/**
	 * The action for open the H5 activity .<BR>
	 * Notes : with bundle value
	 */
	public static final String ACTION_URL = "url";
	public static final String ACTION_TITLE = "title";
	public static final String ACTION_EVENT_ID = "eventId";

    /**
     * Request code used by all four chooser paths; onActivityResult uses it to find the waiting
     * callback.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Single-Uri callback from the older openFileChooser forms, next to the array callback from
     * onShowFileChooser. Each is set to null after it gets its answer, so the WebView receives one
     * answer per pick.
     */
    private ValueCallback<Uri> valueCallback;
    private ValueCallback<Uri[]> filePathsCallback;

	/**
	 * Message 1 refreshes the title, for example after readInputStream. Message 2 shows the
	 * loading dialog and loads mUrl. Message 3 calls a function in the page.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mDefaultTopNavigation.setTitle(mTitle);
				break;
			case 2:
				WebLoadDialog.show(FoundWebGroupActivity.this);
				mWebView.loadUrl(mUrl);
				break;
			case 3:
				mWebView.loadUrl("javascript:android_upload_callback(asd)");
			}
		};
	};

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		// Must come before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_webview);
		// launch always puts both extras. mUrl must not be null, because later code parses it,
		// reads its cookies and loads it.
		Bundle bundle = getIntent().getExtras();
		mUrl = bundle.getString(ACTION_URL);
		mTitle = bundle.getString(ACTION_TITLE);
		mWebView = (WebView) findViewById(R.id.sys_webview);
		// Stays invisible until a page finishes without an error, so a failed or half-drawn page
		// is never shown.
		mWebView.setVisibility(View.INVISIBLE);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(this);
		// JavaScript is needed both for the page's own scripts and for the jsObj bridge.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(true); 
		// File access stays on, but pages loaded from file URLs can read neither other files nor
		// other origins.
		mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Replaces the page's alert with a dialog that cannot be cancelled. Returning true
				// tells the WebView the alert is handled, and the page's script waits until the
				// button calls confirm().
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						FoundWebGroupActivity.this)
						.setTitle("温馨提示")// 设置对话框标题
						.setMessage(message)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								});
				dialogBuilder.setCancelable(false);
				dialogBuilder.create();
				dialogBuilder.show();
				return true;
			}

			// Older WebView builds call these openFileChooser overloads by their signature. Each
			// of the three stores the single-Uri callback and opens an image chooser.
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				FoundWebGroupActivity.this.valueCallback = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback,
					String acceptType) {
				FoundWebGroupActivity.this.valueCallback = valueCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				FoundWebGroupActivity.this.valueCallback = valueCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"),
						FILECHOOSER_RESULTCODE);
			}

			// A callback still pending from an earlier chooser is answered with null first, so
			// every callback gets exactly one answer. Returning true promises the WebView that
			// this code will answer the new one.
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				if (filePathsCallback != null) {
					filePathsCallback.onReceiveValue(null);
				}
				filePathsCallback = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"),
						FILECHOOSER_RESULTCODE);
				return true;
			}
		});
		mDefaultTopNavigation.setTitle(mTitle);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				SLog.e("FoundWebActivity", "url : " + url);
				// Once the first navigation is past, reaching the fixed login address also opens
				// LoginActivity with CLEAR_TOP. The method does not return here, so the host check
				// below still runs.
				if (isProgressFinish
						&& url.startsWith("http://www.app-host.example/sso/login?service=http%3A%2F%2Fwww.app-host.example%2Fj_spring_cas_security_check")) {
					Intent intent = new Intent(FoundWebGroupActivity.this,
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				isProgressFinish = true;
				Uri target = Uri.parse(url);
				String targetHost = target.getHost();
				String pageHost = Uri.parse(mUrl).getHost();
				// For example, "tel:123" parses with a null host and a link to a different host
				// does not match either allowed host; both go to the system viewer. Host matching
				// ignores case.
				if (targetHost == null || !(targetHost.equalsIgnoreCase(pageHost)
						|| targetHost.equalsIgnoreCase("www.app-host.example"))) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, target));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				// The default returns false, so the WebView loads allowed hosts itself.
				return super.shouldOverrideUrlLoading(view, url);
			}

			public void onPageFinished(WebView view, String url) {
				// onPageFinished also fires after a failed load, so the flag keeps the error state
				// on screen.
				if (!isReceivedError) {
					if (mWebView.getVisibility() == View.INVISIBLE)
						mWebView.setVisibility(View.VISIBLE);
					WebLoadDialog.dismiss(FoundWebGroupActivity.this);
					mDefaultTopNavigation.setTitle(mTitle);
				}
			};
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Hides the page, shows the refresh view and sets the flag that blocks
				// onPageFinished from showing the page again.
				mWebView.setVisibility(View.INVISIBLE);
				tv_refresh.setVisibility(View.VISIBLE);
				isReceivedError = true;
				WebLoadDialog.dismiss(FoundWebGroupActivity.this);
			}
		});
		// Exposes this activity to page scripts as "jsObj". On current platform levels only
		// methods annotated with @JavascriptInterface can be called. Bridge calls arrive on a
		// WebView background thread, not the main thread.
		mWebView.addJavascriptInterface(this, "jsObj");
		// Older platform levels need CookieSyncManager to move cookies between memory and storage;
		// startSync starts that syncing.
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(this);
		cookieSyncManager.startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// getCookie returns "name=value" pairs with no domains. Cookies are copied only when no
		// such text for mUrl contains the app host name.
		String oldCookies = cookieManager.getCookie(mUrl);
		if (oldCookies == null || !oldCookies.contains("www.app-host.example")) {
			if (MyCookieStore.cookieStore != null) {
				List<Cookie> cookies = MyCookieStore.cookieStore.getCookies();
				// Each cookie is written as a Set-Cookie style string for mUrl. For example, name
				// sid, value abc, domain d and path / become "sid=abc; domain=d; path=/". Storage
				// is synced after every write.
				for (Cookie cookie : cookies) {
					StringBuilder sb = new StringBuilder();
					sb.append(cookie.getName()).append("=")
							.append(cookie.getValue()).append("; domain=")
							.append(cookie.getDomain()).append("; path=")
							.append(cookie.getPath());
					cookieManager.setCookie(mUrl, sb.toString());
					CookieSyncManager.getInstance().sync();
				}
			}
		}

		// The first load waits one second after the cookies are copied; the refresh tap posts the
		// same message.
		mHandler.sendEmptyMessageDelayed(2, 1000);

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == FILECHOOSER_RESULTCODE && filePathsCallback != null) {
            // A cancelled pick or a result without data gives null, which clears the page's file
            // input. A good pick gives an array of one Uri.
            Uri result = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
            filePathsCallback.onReceiveValue(result != null ? new Uri[]{result} : null);
            filePathsCallback = null;
        }
        // SELECT_IMAGES results also reach the single-Uri callback. The method returns early when
        // that callback is null, so the REQCODE_BACK check below runs only for other codes.
        if (requestCode == FILECHOOSER_RESULTCODE || requestCode == SELECT_IMAGES) {
            if (null == valueCallback) return;

            Uri result = resultCode != RESULT_OK ? null : data.getData();
            valueCallback.onReceiveValue(result);
            valueCallback = null;
        }

        if (requestCode == REQCODE_BACK) {
            if (resultCode == RESULT_OK) {
                back();
            }
        }
    }

	/**
	 * Puts the two extras that onCreate reads.
	 */
	public static void launch(Context context, String url,
			String title) {
		Intent intent = new Intent(context, FoundWebGroupActivity.class);
		intent.putExtra(FoundWebGroupActivity.ACTION_URL, url);
		intent.putExtra(FoundWebGroupActivity.ACTION_TITLE, title);
		context.startActivity(intent);
	}

	@JavascriptInterface
	public void playHZYCompetitorOpus(int competitorId, int competitionId) {
		HucmEventDetailsActivity.louncher(this, competitorId + "",
				competitionId + "");
	}

	@JavascriptInterface
	public void nativeShare(String url, String targetType, String title,
			String content, String imgUrl) {
		try {
			SLog.e("FoundWebActivity", "url : " + url + "   targetType : "
					+ targetType + "  title : " + title + "   content : "
					+ content + "   imgUrl : " + imgUrl);
			// Every argument is URL-decoded as UTF-8 first, so "a%20b+c" becomes "a b c". An
			// unknown targetType shares nothing and only logs.
			String mUrl = URLDecoder.decode(url, "utf-8");
			String mTargetType = URLDecoder.decode(targetType, "utf-8");
			String mTitle = URLDecoder.decode(title, "utf-8");
			String mContent = URLDecoder.decode(content, "utf-8");
			String mImgUrl = URLDecoder.decode(imgUrl, "utf-8");

			if (mTargetType != null) {
				if (mTargetType.equals("WXFC")) { // 第一个参数传1为分享到微信朋友圈；传0为分享到微信好友
					ShareUtils.getInstance(this).wechatShare(1, mUrl, mTitle,
							mContent, mImgUrl);
				} else if (mTargetType.equals("WX")) {
					ShareUtils.getInstance(this).wechatShare(0, mUrl, mTitle,
							mContent, mImgUrl);
				} else if (mTargetType.equals("QQ")) {
					// The QQ share also takes the appName field as its last argument.
					ShareUtils.getInstance(this).onClickShare_qq(mTitle,
							mContent, mUrl, mImgUrl, appName);
				} else if (mTargetType.equals("QZONE")) {
					ShareUtils.getInstance(this).shareToQzone(mTitle,
							mContent, mUrl, new String[] { mImgUrl }); // 分享到qq空间
				}
				SLog.e("FoundWebActivity", "url : " + mUrl + "   targetType : "
						+ mTargetType + "  title : " + mTitle + "   content : "
                        + mContent + "   imgUrl : " + mImgUrl);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used only by the QQ share in nativeShare.
	 */
	String appName = "发条音乐课";

	// 调用外部播放器播放视频
	@JavascriptInterface
	public void nativePlay(String url) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		try {
			SLog.e("FoundWebActivity", "url : "
					+ URLDecoder.decode(url, "utf-8"));
			// setDataAndType sets the address and the MIME type together; calling setData on its
			// own afterwards would clear the type.
			it.setDataAndType(
					Uri.parse(URLDecoder.decode(url, "utf-8")),
					"video/M3U8");
			// only a web address goes to the player, no other kind of link that the page names
			String scheme = it.getData().getScheme();
			if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				startActivity(it);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			// When no app can play the stream, the call is only logged.
			e.printStackTrace();
		}

	}

	// 页面通过此方法传入直播地址，以 x 开头表示直播尚未开始
	@JavascriptInterface
	public void nativeLive(String url) {
		try {
			String mUrl = URLDecoder.decode(url, "UTF-8");
			SLog.e("FoundWebActivity", "mUrl : " + mUrl);
			// An empty decoded address shows the no-live toast. A non-empty one either reports
			// that the live show has not started or opens the live player with the decoded
			// address.
			if (mUrl != null && !"".equals(mUrl)) {
				if (mUrl.startsWith("x")){
					Toast.makeText(FoundWebGroupActivity.this,
							getString(R.string.event_live_noStart),
							Toast.LENGTH_SHORT).show();
				}
                else{
					EventNewLivePlayActivity.launch(this, mUrl);
				}
			} else
				Toast.makeText(this, getString(R.string.event_no_live),
						Toast.LENGTH_SHORT).show();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 打开上传页面
	@JavascriptInterface
	public void nativeUpload() {
		// Opens the upload screen with no type or name, unlike nativeVideoOpusDtl.
		MyUploadActivity.launch(this);
	}

	/**
	 * 800ms 内的重复调用会被忽略
	 */
	@JavascriptInterface
	public void mtFindMore(String url, String title) {
		// Example: with moreTime at 0, a call at t=1000 passes, one at 1500 is dropped because
		// only 500 ms have passed, and one at 1800 passes. moreTime is updated before decoding and
		// the host check, so a rejected call still starts a new 800 ms window.
		if (System.currentTimeMillis() - moreTime >= 800) {
			moreTime = System.currentTimeMillis();
			try {
				String moreUrl = URLDecoder.decode(url, "UTF-8");
				String moreTitle = URLDecoder.decode(title, "UTF-8");
				// more opens only on the hosts whose links this screen keeps, as
				// shouldOverrideUrlLoading does, so the bridge stays with those pages
				String host = Uri.parse(moreUrl).getHost();
				if (host == null || !(host.equalsIgnoreCase(Uri.parse(mUrl).getHost())
						|| host.equalsIgnoreCase("www.app-host.example"))) {
					return;
				}
				// The allowed page opens in FoundWebActivity, a separate screen, not in this one.
				FoundWebActivity.launch(this, moreUrl, moreTitle);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				SLog.d("FragmentFoundWeb", "解码失败 url:" + url + "title:" + title);
			}
		}
	}

	@JavascriptInterface
	public void mtFindMore(String url) {
		// Uses a fixed title; throttling and the host check still apply.
		mtFindMore(url, "发现更多");
	}

    @JavascriptInterface
    public void mtNativeVideoOpusDtl(String videoId) {
        // The id goes through without URL-decoding.
        FoundDetailPlayActivity.launch(FoundWebGroupActivity.this,videoId);
    }


    @JavascriptInterface
    public void mtNativeRecommend(String linkingOut, String recommendId, String recommendHref, String recommendName) {
        // "L" opens the native player with recommendId. "N" goes through mtFindMore, so the 800 ms
        // throttle and the host check apply. Any other value does nothing.
        if (linkingOut == null) {
            SLog.d("FragmentFoundWeb", "mtNativeRecommend linkingOut is null");
        } else {
            if (linkingOut.equals("L")) {// 点推荐视频内页跳转到我们应用的发现类型中
                FoundDetailPlayActivity.launch(FoundWebGroupActivity.this,recommendId);
            }
            if (linkingOut.equals("N")) {// 跳转到H5页面
                mtFindMore(recommendHref,recommendName);
            }
        }
    }

    // 进入蒙面歌手作品详情
    @JavascriptInterface
    public void cvcOpusPlay(String id) {
        // Uses the same moreTime as mtFindMore, so these two calls throttle each other.
        if (System.currentTimeMillis() - moreTime >= 800) {
            moreTime = System.currentTimeMillis();
            FoundMaskedDetailActivity.launch(FoundWebGroupActivity.this,id);
        }
    }

    // 打开老师演唱页面
    @JavascriptInterface
    public void cvcMusicComment(String termId) {
        FoundTeacherSingActivity.launch(FoundWebGroupActivity.this, termId);
    }

    // 打开视频上传页面
    @JavascriptInterface
    public void  nativeVideoUpload(String encodedType, String mName) {
        // Any exception, from decoding or from launching, is only logged.
        try {
            String type = URLDecoder.decode(encodedType, "utf-8");
            String name = URLDecoder.decode(mName, "utf-8");
            MyUploadActivity.launch(this,type,name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 设置微信和QQ的分享内容
    @JavascriptInterface
    public void cvcShareToFriend(String imageUrl, String url) {
        try {
            String shareImage = URLDecoder.decode(imageUrl, "utf-8");
            String shareUrl = URLDecoder.decode(url, "utf-8");
            String title = "蒙面歌手好声音挑战赛";
            String content = "这是一场不要脸的唱歌比赛......";
            // createDialog runs first so that getShareDialog has a dialog to fill. The four
            // targets get a fixed title and text; only the QQ friend target gets its own title.
            ShareUtils.getInstance(this).createDialog();
            ShareUtils.getInstance(this).getShareDialog().setWxFriendShareInfo(title, content, shareUrl, shareImage);
            ShareUtils.getInstance(this).getShareDialog().setWxRingShareInfo(title, content, shareUrl, shareImage);
            ShareUtils.getInstance(this).getShareDialog().setQQFriendShareInfo("蒙面好声音歌赛", content, shareUrl, shareImage);
            ShareUtils.getInstance(this).getShareDialog().setQQZoneShareInfo(title, content, shareUrl, new String[]{shareImage});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads whenever HucmEventDetailsActivity has its static flag set; the flag is not
		// cleared here.
		if (HucmEventDetailsActivity.isEventWebReload) {
			mWebView.reload();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// Only the key-down Back is consumed. It steps back through the page history and closes
		// the screen only when there is no history left. Every other event, including the Back
		// key-up, goes to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			SLog.e("FoundWebActivity", "dispatchKeyEvent Web");
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	public void back() {
		// RESULT_OK lets the screen that started this one know it was closed through back().
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	class webViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * 读取网页内容直到 &lt;/title&gt;，取出标题并通知更新导航栏标题
	 */
	public String readInputStream(URL path) throws IOException {
		// Reads 1024-byte chunks and decodes all bytes so far after each one, stopping once
		// "</title>" is found so the rest of the page is not downloaded. This is blocking network
		// I/O and must not run on the main thread.
		HttpURLConnection conn = (HttpURLConnection) path.openConnection();
		InputStream inStream = null;
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			inStream = conn.getInputStream();
			while ((len = inStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
				String str = new String(outputStream.toByteArray(), "UTF-8");
				int index = str.indexOf("</title>");
				if (index > 0) {
					break;
				}
			}
		} finally {
			if (inStream != null) {
				inStream.close();
			}
			conn.disconnect();
		}
		outputStream.close();
		byte[] data = outputStream.toByteArray();

		String string = new String(data, "UTF-8");
		int titleStart = string.indexOf("<title>");
		int titleEnd = string.indexOf("</title>");
		// 7 is the length of "<title>". For "<html><title>Hi</title>", titleStart is 6 and
		// titleEnd is 15, so substring(13, 15) gives "Hi". Without a usable tag pair the current
		// title is returned and no message is sent.
		if (titleStart < 0 || titleEnd < titleStart + 7) {
			return mTitle;
		}
		mTitle = string.substring(titleStart + 7, titleEnd);
		SLog.e("FoundWebActivity", "title : " + mTitle);
		// The title is shown through mHandler, on the handler's thread.
		mHandler.sendEmptyMessage(1);
		return mTitle;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_refresh:
			tv_refresh.setVisibility(View.GONE);
			// The error flag is cleared before the reload so the next onPageFinished can show the
			// page. The WebView stays invisible until then.
			isReceivedError = false;
			mHandler.sendEmptyMessageDelayed(2, 1000);
			break;

		default:
			break;
		}
	}

}
