/*
 * Shows the SSO login page in a WebView and gives its script a jsObj bridge for login success,
 * password recovery, registration and saving or reading auto-login settings. When the page reports
 * success, loginOK fetches IM credentials over HTTP and processData parses them into xmppuser. A
 * LoginTask with a loading dialog then runs on the UI thread with the updated loginConfig, and a
 * "pd_close" broadcast received by MyRe calls des() on that task. Auto-login settings live in
 * app.sp3 as one dash-joined string that saveAutoLoginData writes and getAutoLoginData splits back
 * into JSON.
 */
package cn.daldevik.latte.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.daldevik.latte.R;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.im.model.XMPPUser;
import cn.daldevik.latte.im.task.LoginTask;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.AppConfig;
import cn.daldevik.latte.widget.FTApplication;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 功能：web方式登录
 * 
 */

public class LoginSsoActivity extends ActivitySupport {
	private XMPPConnection connection;
	private LoginConfig loginConfig;
	private LoginTask loginTask;
	protected static final String TAG = "code";
	private FTApplication app;
	private XMPPUser xmppuser;
	private WebView wv_login;
	private CookieSyncManager cookieSyncManager;
	private CookieManager cookieManager;
	private MyRe re;
	private IntentFilter filter;

	private static final String APP_CACAHE_DIRNAME = "/webcache"; // web缓存目录

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login_sso);
		HttpHandler.createCookieSyncManager(this);
		FTApplication.isNomal = true;
		wv_login = (WebView) findViewById(R.id.wv_login);
		wv_login.setWebViewClient(new WebViewClient() {
			// Only the SSO pages, over https, load here, where jsObj hands out the saved login;
			// any other address opens outside the app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// An https link on the SSO host stays in the WebView and returns false. The same
				// page over http, or any other host, goes to an outside app and returns true so
				// the WebView loads nothing; a missing handler is only printed.
				Uri target = Uri.parse(url);
				if ("https".equalsIgnoreCase(target.getScheme())
						&& Uri.parse(AppConfig.SSO_URL).getHost().equalsIgnoreCase(target.getHost())) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, target));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		WebSettings settings = wv_login.getSettings();
		app = (FTApplication) getApplication();

		// 设置此属性，可任意比例缩放。
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		wv_login.getSettings().setJavaScriptEnabled(true);// 设置支持JS
		wv_login.getSettings().setSavePassword(false);
		// The cache is wiped and caching is turned off before the first load, so the login page
		// comes from the network.
		clearWebViewCache();
		wv_login.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv_login.loadUrl(AppConfig.SSO_URL);
		wv_login.addJavascriptInterface(new MyJavaScriptInterface(), "jsObj");
		// inIt has to run here, before onResume, because onResume passes loginConfig to the
		// connection manager.
		inIt();
		wv_login.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}
	protected void onStart() {
		super.onStart();
		if(FTApplication.isnotStu){
		ToastMaster.popTextToast(this, "目前仅支持学生登录");
		}
	}
	/**
	 * 初始化
	 */
	public void inIt() {
		loginConfig = getLoginConfig();
		if (loginConfig.isAutoLogin()) {
			// This task is held only in a local variable, so it gets no loading dialog. The
			// pd_close receiver reads the loginTask field and does not reach it.
			LoginTask loginTask = new LoginTask(LoginSsoActivity.this,
					loginConfig);
			loginTask.execute();
		}
		re = new MyRe();
		filter = new IntentFilter();
		filter.addAction("pd_close");
		context.registerReceiver(re, filter);
	}

	class MyJavaScriptInterface {
		/**
		 * 登录成功调用的方法。
		 */
		@JavascriptInterface
		public void loginOK() {
			// Bridge methods run on a WebView background thread, so the blocking get() below does
			// not stall the UI, and the LoginTask is started through runOnUiThread. xmppuser is
			// reset first so a failed request leaves it null and the method stops at the check
			// below.
			xmppuser = null;
			try {
				Future<HttpResponseWrapper> result = HttpHandler.post(
						LoginSsoActivity.this, "https://www.service.example/im_account_keepalived.html",
						AppConfig.SSO_SYNC_COOKIE_URL, null);
				HttpResponseWrapper content = result.get();
				content.getStatusCode();
				String contentStr = content.getContent();
				processData(contentStr);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			if (xmppuser == null) {
				return;
			}
			// The fetched IM id and password replace the stored credentials. autoLogin is turned
			// off, and remember and novisible are turned on, before the task runs.
			loginConfig.setPassword(xmppuser.getPassword());
			loginConfig.setUsername(xmppuser.getUserId());
			loginConfig.setRemember(true);
			loginConfig.setAutoLogin(false);
			loginConfig.setNovisible(true);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loginTask = new LoginTask(LoginSsoActivity.this, loginConfig,
							createLoadingDialog(LoginSsoActivity.this, ""));
					loginTask.execute();
				}
			});
		}

		/**
		 * 忘记密码
		 * 
		 */
		@JavascriptInterface
		public void forgottenPassword() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ForgottenPassword.launch(LoginSsoActivity.this);
				}
			});

		}

		/**
		 * 注册用户
		 */
		@JavascriptInterface
		public void registerUser() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RegisterActivity.launch(LoginSsoActivity.this);
				}
			});
		}

		/**
		 * 将用户登录选择自动登录状态保存
		 */
		@JavascriptInterface
		public void saveAutoLoginData(String username, String password,
				String rememberpwd, String autoLogin) {
			StringBuilder sb = new StringBuilder();
			// the password is kept only while remember-password is on, as SettingActivity does
			sb.append(username + "-").append(("Y".equals(rememberpwd) ? password : "") + "-")
					.append(rememberpwd + "-").append(autoLogin);
			// For example, "alice", "p-1", "Y", "N" is stored as alice-p-1-Y-N. With remember "N",
			// the same call stores alice--N-N.
			app.sp3.edit().putString("user_info", sb.toString()).commit();
		}

		/**
		 * 获取是否自动登录标示
		 * 
		 * @return
		 */
		@JavascriptInterface
		public String getAutoLoginData() {
			String jsonstr = "";
			try {
				String str = app.sp3.getString("user_info", "");
				// username-password-rememberPwd-autoLogin; the password may itself hold '-'
				int last = str.lastIndexOf('-');
				int prev = last > 0 ? str.lastIndexOf('-', last - 1) : -1;
				int first = str.indexOf('-');
				// 尚未保存或格式不完整时返回空串
				if (first < 0 || prev <= first) {
					return jsonstr;
				}
				// For alice-p-1-Y-N, first is 5, prev is 9 and last is 11, so the password is p-1,
				// rememberPwd is Y and autoLogin is N.
				String username = str.substring(0, first);
				String password = str.substring(first + 1, prev);
				String rememberpwd = str.substring(prev + 1, last);
				String autologin = str.substring(last + 1);
				jsonstr = new JSONStringer().object().key("username")
						.value(username).key("password").value(password)
						.key("rememberPwd").value(rememberpwd)
						.key("autoLogin").value(autologin).endObject()
						.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonstr;
		}
	} 
	
	 class MyRe extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
			// loginTask is assigned only in loginOK, so a broadcast before a bridge login does
			// nothing.
			if (loginTask !=null) {
				loginTask.des();
			}
			}
			
		}

	protected void onPause() {
		super.onPause();
		HttpHandler.sync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		HttpHandler.stopSync();
		this.checkMemoryCard();
		this.validateInternet();
		// Runs on every resume with the config loaded in inIt.
		XmppConnectionManager.getInstance().init(loginConfig);
	}

	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(re);
	}

	public static void launch(Context context) {
		Intent it = new Intent(context, LoginSsoActivity.class);
		context.startActivity(it);
	}

	/**
	 * 处理服务器返回来的json数据
	 * 
	 * @param result
	 */
	public void processData(String result) {
		// If either read throws JSONException, xmppuser becomes null, and loginOK then stops
		// before logging in.
		xmppuser = new XMPPUser();
		JsonUtil jutil = JsonUtil.newJsonUtil(result);
		try {
			xmppuser.setUserId(jutil.getString("userId"));
			xmppuser.setPassword(jutil.getString("password"));
		} catch (JSONException e) {
			e.printStackTrace();
			xmppuser = null;
		}
	}

	/**
	 * Builds a full-screen translucent dialog around the animated dialog_view layout. The back key
	 * cannot dismiss it, so closing it is left to its owner, here the LoginTask it is passed to.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		Animation loadingAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		layout.startAnimation(loadingAnimation);
		Dialog loadingDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);// 创建自定义样式dialog
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}

	/**
	 * 清除WebView缓存
	 */
	public void clearWebViewCache() {

		// 清理Webview缓存数据库
		try {
			// Removes the WebView databases by name, then the two cache directories under the
			// files and cache folders.
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// WebView 缓存文件
		File appCacheDir = new File(getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME);
		Log.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());

		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		Log.e(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

		// 删除webview 缓存目录
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		// 删除webview 缓存 缓存目录
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * 递归删除 文件/文件夹
	 * 
	 * @param file
	 */

	public void deleteFile(File file) {

		Log.i(TAG, "delete file path=" + file.getAbsolutePath());

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				// Children go first because File.delete fails on a non-empty directory; the delete
				// after this branch then removes the emptied directory.
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press kills the whole process instead of finishing the activity. Other
		// keys and repeated back events return false without the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			int id = android.os.Process.myPid();
			android.os.Process.killProcess(id);
			System.exit(0);
		}
		return false;
		
	}

}
