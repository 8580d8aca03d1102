/*
 * Runs the login screen: password sign-in through a single sign-on form, QQ and WeChat sign-in,
 * and storage of the credentials used for remembered and automatic login. A password login runs on
 * a worker thread. login scrapes hidden form fields from an index page and posts them with the
 * credentials, then getUserIdFromKeepalive reads an IM user id and password and reports to
 * handler. On the main thread, handler calls getUserInfo, which checks the account category before
 * loginIM starts the IM login. Third-party sign-in keeps the provider identity in fields, waits
 * for a broadcast caught by MyRe, and getLoginData swaps that identity for an account that goes
 * down the same login path.
 */
package cn.daldevik.latte.activity.register_login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.ActivitySupport;
import cn.daldevik.latte.http.DaldevikHttpUtils;
import cn.daldevik.latte.im.manager.XmppConnectionManager;
import cn.daldevik.latte.im.model.LoginConfig;
import cn.daldevik.latte.im.model.XMPPUser;
import cn.daldevik.latte.im.task.LoginTask;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.utils.ValidateUtil;
import cn.daldevik.latte.widget.AppConfig;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.LoadDialog;

import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * <h1>登录界面</h1><br>
 *
 */
public class LoginActivity extends ActivitySupport implements
		View.OnClickListener {
    /**
     * FTApplication
     */
    private FTApplication app;
	/**
	 * 登录按钮
	 */
	private Button btn_login = null;
	/**
	 * 注册
	 */
	private TextView tv_register;
	/**
	 * 忘记密码
	 */
	private TextView tv_wjpassword;
	/**
	 * Reader over the current response body; login and getUserIdFromKeepalive each replace it with
	 * a new reader for every response they read.
	 */
	private BufferedReader br;
	/**
	 * 用户名
	 */
	private EditText edt_username;
	/**
	 * 密码
	 */
	private EditText edt_pwd;
	
    private LinearLayout one;
    private LinearLayout two;
	
	/**
	 * Credentials that login posts; set from the input fields on click, from stored data in
	 * autoLogin, or from the account returned by getLoginData.
	 */
	private String username;
	private String password;
	
	private LoginConfig loginConfig;
	
	/**
	 * login replaces the whole map with the fields scraped from the latest index page.
	 */
	private Map<String, String> hiddens;//存放sso登录表单隐藏字段
	/**
	 * {@link BroadcastReceiver}
	 */
	private MyRe receiver;
	/**
	 * {@link IntentFilter}
	 */
	private IntentFilter filter;
	
	/**
	 * Matches a whole line holding a hidden input; group 1 is the name and group 2 the value, so a
	 * line with name="lt" and value="abc" yields the key lt and the value abc.
	 */
	private final static String HIDDEN_INPUT_REGEX = "^.*<input type=.hidden. name=\"(.*)\" value=\"(.*)\".*$";
	/**
	 * Sent as the User-Agent header on the GET requests.
	 */
	private final static String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.2.2; zh-cn;) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
	private ImageView iv_qq;
	private ImageView iv_wx;
	private ImageView iv_wb;
	
	private Tencent mTencent;//腾讯qq
	private IWXAPI mWeixinAPI; // 微信
	 /**
	  * Kept so MyRe can stop the IM login through des() when the close broadcast arrives.
	  */
	 private  LoginTask loginTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // 如果打开此Activity时栈中已存在至少一个实例,则finish()
	    if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)) {
	        // Finishing here skips all setup, so receiver stays null, which is why onDestroy
	        // checks it before unregistering.
	        finish();
	    } else {
	    	//去除标题
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	// The no-title window feature must be requested before setContentView, so that order
	    	// has to stay.
	    	setContentView(R.layout.login);
	    	HttpHandler.createCookieSyncManager(this);
	    	FTApplication.isNomal=true;
	    	app =(FTApplication) getApplication();
	    	loginConfig=getLoginConfig();
	    	hiddens = new HashMap<String, String>();
	    	receiver = new MyRe();
	    	filter = new IntentFilter();
	    	// pd_close cancels a running login, while QQLogin and WXLogin_OK resume third-party
	    	// sign-in; see MyRe.
	    	filter.addAction("pd_close"); 
	    	filter.addAction("QQLogin"); 
	    	filter.addAction("WXLogin_OK"); 
	    	context.registerReceiver(receiver, filter);
	    	
	    	mTencent = Tencent.createInstance(AppConfig.QQ_appid, this.getApplicationContext());
	    	// Needs the token of the Tencent instance created just above, so these two lines
	    	// cannot swap.
	    	mInfo = new UserInfo(this, mTencent.getQQToken());
	    	mWeixinAPI = WXAPIFactory.createWXAPI(this, AppConfig.WX_appid, true);
	    	mWeixinAPI.registerApp(AppConfig.WX_appid);
	    	
	        FTApplication.isWxLogin=false;
	    	// init must run before autoLogin, because autoLogin writes into the input fields that
	    	// init looks up.
	    	init();
	    	autoLogin();//自动登录
	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		HttpHandler.sync();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		HttpHandler.stopSync();
		checkMemoryCard();
		// The IM connection manager is re-initialised on every resume with the config loaded in
		// onCreate.
		XmppConnectionManager.getInstance().init(loginConfig);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * 初始化
	 */
	protected void init() {
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		tv_wjpassword = (TextView) findViewById(R.id.tv_wjpassword);
		tv_wjpassword.setOnClickListener(this);

		
		edt_username = (EditText) findViewById(R.id.login_username);
		edt_pwd = (EditText) findViewById(R.id.login_password);
        
        one = (LinearLayout) findViewById(R.id.one);
        two = (LinearLayout) findViewById(R.id.two);
        
        login_iv_user_icon = (ImageView)findViewById(R.id.login_iv_user_icon);
        login_iv_pd_icon = (ImageView)findViewById(R.id.login_iv_pd_icon);
        
        ib_clear_user = (ImageButton)findViewById(R.id.ib_clear_user);
        ib_clear_pwd = (ImageButton)findViewById(R.id.ib_clear_pwd);
        
        // Each clear button is visible only while its field holds text, and it becomes invisible
        // when the field is emptied.
        edt_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!StringUtil.empty(s.toString())) {
					ib_clear_user.setVisibility(View.VISIBLE);
				}else {
					ib_clear_user.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
        
        edt_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!StringUtil.empty(s.toString())) {
					ib_clear_pwd.setVisibility(View.VISIBLE);
				}else {
					ib_clear_pwd.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
        
        // Focus swaps the row background and icon between the selected and normal drawables; the
        // password field below does the same.
        edt_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
	                one.setBackgroundResource(R.drawable.bg_edittext_focused);
	                login_iv_user_icon.setImageResource(R.drawable.login_user_selected);
	            }else{
	            	one.setBackgroundResource(R.drawable.bg_edittext_normal);
	            	login_iv_user_icon.setImageResource(R.drawable.login_user_normal);
	            }
			}
		});
        ib_clear_user.setOnClickListener(this);
        ib_clear_pwd.setOnClickListener(this);
        
        edt_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
	                two.setBackgroundResource(R.drawable.bg_edittext_focused);
	                login_iv_pd_icon.setImageResource(R.drawable.login_pd_selected);
	            }else{
	            	two.setBackgroundResource(R.drawable.bg_edittext_normal);
	            	login_iv_pd_icon.setImageResource(R.drawable.login_pd_normal);
	            }
			}
		});
		
        
		btn_login = (Button) findViewById(R.id.login_btn);
		
		iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_wx = (ImageView) findViewById(R.id.iv_wx);
		iv_wb = (ImageView) findViewById(R.id.iv_wb);
		iv_wb.setOnClickListener(this);
		iv_wx.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		// 登录
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Fields are read at click time into the shared username and password that login
				// later posts.
				username = edt_username.getText().toString();
				password = edt_pwd.getText().toString();
				if (checkData()) {
					loginValidateInternet();//验证网络并登录
				}
			}
		});
	}
	
    /**
     * 自动登录
     */
    private void autoLogin() {
    	// Empty when nothing is stored or the stored text cannot be split; both cases only check
    	// the network.
    	String loginData=getAutoLoginData();
    	//判断是否存在登录数据
		if (!StringUtil.isNullWithTrim(loginData)) {
			//存在登录数据
			try {
				JSONObject jobj = new JSONObject(loginData);
				username = jobj.getString("username");
				password = jobj.getString("password");
				String rememberPwd = jobj.getString("rememberPwd");
				String autoLogin = jobj.getString("autoLogin");
				// Y for rememberPwd fills both input fields; Y for autoLogin starts a login at
				// once, and any other value only checks the network.
				if("Y".equals(rememberPwd)){
					//记住密码
					edt_username.setText(username);
					edt_pwd.setText(password);
				}
				if("Y".equals(autoLogin)){
					//自动登录
					loginValidateInternet();//验证网络并登录
				}else{
					//不执行自动登录
					validateInternet();
				}
			} catch (JSONException e) {
			}
		}else{
			//不存在登录数据
			validateInternet();
		}
    }
    
    /**
     * 保存自动登录数据
     * */
    public void saveAutoLoginData(String username,String password,String rememberpwd,String autoLogin) {
    	// Stored as one text joined by hyphens, for example alice-pw-Y-Y; getAutoLoginData splits
    	// it again.
    	StringBuilder sb = new StringBuilder();
    	sb.append(username + "-")
    	.append(password + "-")
    	.append(rememberpwd + "-")
    	.append(autoLogin);
    	// commit writes the preference synchronously before returning.
    	app.sp3.edit().putString("user_info", sb.toString()).commit();
    }
    
    /**
     * 获取自动登录数据
     * 如果没有登录信息或登录信息不符合规范,返回空字符串
     * */
    public String getAutoLoginData(){
    	try{
    		String user_info=app.sp3.getString("user_info","");
    		if(StringUtil.isNullWithTrim(user_info)){
    			return "";
    		}
    		// The username runs up to the first hyphen, and the two flags come after the last two
    		// hyphens, so a hyphen inside the password is kept. Example: alice-pw-Y-Y gives
    		// first=5, prev=8 and last=10, which yields alice, pw, Y and Y.
    		int last = user_info.lastIndexOf('-');
    		int prev = user_info.lastIndexOf('-', last - 1);
    		int first = user_info.indexOf('-');
    		String username = user_info.substring(0, first);
    		String password = user_info.substring(first + 1, prev);
    		String rememberpwd =  user_info.substring(prev + 1, last);
    		String autoLogin = user_info.substring(last + 1);
			return new JSONStringer().object().key("username")
					  .value(username).key("password").value(password)
					  .key("rememberPwd").value(rememberpwd)
					  .key("autoLogin").value(autoLogin).endObject().toString();
		}catch (Exception e){
			e.printStackTrace();
		}
	  return "";
    }
	
	/**
	 * 初始化登录对象进行ssoTgc登录
	 * @param name
	 * @param password
	 */
	private void initLogin(String name,String password) {
		try {
			// login reads the username and password fields, not these parameters; getLoginData
			// sets those fields just before calling.
			login(HttpHandler.HTTPCLIENT);
		} catch (Exception e) {
			loginError();
			toastRunOnUiThread(context, context.getResources().getString(R.string.message_server_unavailable),Toast.LENGTH_SHORT);
		}
	}
	
	private XMPPUser xmppuser;
	private String uid;
	private String accessToken;
	private String unionId;
	private String iconUrl;
	private String nickname;
	
	private ImageView login_iv_user_icon;
	private ImageView login_iv_pd_icon;
	private ImageButton ib_clear_user;
	private ImageButton ib_clear_pwd;
	/**
	 * Fills xmppuser with the IM user id and password from the keepalive response. A parse failure
	 * is only printed, and the caller then decides the outcome by whether the user id came out
	 * empty.
	 */
	public void processData(String result){
		xmppuser=new XMPPUser();
		JsonUtil jutil=JsonUtil.newJsonUtil(result);
		try {
			xmppuser.setUserId(jutil.getString("userId"));
			xmppuser.setPassword(jutil.getString("password"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void getUserInfo(String id){
		FTApplication.save_update = true;//是否保存更新,
		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "id", id });
		// Called from handler on the main thread; the task reports failure through doNOResult and
		// a body through CorrectResult.
		new DaldevikTask(context, "http://app.service.example/app/ci/userinfo/load.do",true) {

			@Override
			public void doNOResult() {
				loginError();
				toastRunOnUiThread(LoginActivity.this.context, LoginActivity.this.context.getResources().getString(R.string.message_server_unavailable),Toast.LENGTH_SHORT);
				SLog.d("LoginActivity", "requset load.do 加载个人信息失败");
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper)obj;
				String content=result.getContent();
			    if(!StringUtil.isNullWithTrim(content)){
					try {
						JsonUtil util=new JsonUtil(result.getContent());
						cn.daldevik.latte.entity.UserInfo userinfo=(cn.daldevik.latte.entity.UserInfo) util.getObject(util.getJsonObject(), null, cn.daldevik.latte.entity.UserInfo.class);
						// Only category G continues to the IM login. Any other category sets
						// isnotStu, ends the login and shows the user-type error.
						if(!"G".equals(userinfo.getCategory())){
							//不是微客
							FTApplication.isnotStu=true;
							loginError();
							toastRunOnUiThread(LoginActivity.this.context, LoginActivity.this.context.getResources().getString(R.string.user_type_error),Toast.LENGTH_LONG);
						}else{
							loginIM();
						}
					} catch (Exception e) {
						e.printStackTrace();
						loginError();
						toastRunOnUiThread(LoginActivity.this.context, LoginActivity.this.context.getResources().getString(R.string.message_server_unavailable),Toast.LENGTH_SHORT);
					}
				}
			}}.execute(parameters);
	}
	/**
	 * 登录IM
	 */
	private void loginIM() {
		// Uses the IM credentials that processData stored, so it must run after the keepalive
		// step.
		loginConfig.setPassword(xmppuser.getPassword());
		loginConfig.setUsername(xmppuser.getUserId());
		loginConfig.setRemember(true);
		loginConfig.setAutoLogin(false);
		loginConfig.setNovisible(true);
		loginTask=new LoginTask(context, loginConfig);
		loginTask.execute();
	}
	public void loginError(){//登录失败
		// Logs out on the UI thread and closes the progress dialog, so a failed step leaves no
		// half-open session or spinner.
		runOnUiThread(new Runnable() {
			public void run() {
				DaldevikHttpUtils.loginOut();
			};
		});
		LoadDialog.dismiss(this);
	}




	/**
	 * 获取userId
	 */
	private void getUserIdFromKeepalive() {
		HttpGet httpGet = new HttpGet("https://www.service.example/im_account_keepalived.html");
		httpGet.setHeader("User-Agent", USER_AGENT);
		try {
			// Uses the same client as login, whose cookie store carries the session set by the
			// login post.
			HttpResponse response = HttpHandler.HTTPCLIENT.execute(httpGet);
			StringBuilder resultContent;
			InputStream is = response.getEntity().getContent();
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line;
			resultContent = new StringBuilder();
			while ((line = br.readLine()) != null) {
				resultContent.append(line);
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				//加载登录用户信息
					String resContent = resultContent.toString();
					processData(resContent);
					Message msg=Message.obtain();
					// An empty user id after a successful post is reported as a wrong account or
					// password (case 3); otherwise case 2 continues on the main thread.
					if(StringUtil.empty(xmppuser.userId)){
						msg.what=3;
					}else{
						msg.what=2;
					}
					handler.sendMessage(msg);

			} else {// 返回状态不是200
				loginError();
				toastRunOnUiThread(context, context.getResources().getString(R.string.message_server_unavailable),Toast.LENGTH_SHORT);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			loginError();
			toastRunOnUiThread(context, context.getResources().getString(R.string.message_server_unavailable),Toast.LENGTH_SHORT);
		} catch (IOException e) {
			e.printStackTrace();
			loginError();
			toastRunOnUiThread(context, context.getResources().getString(R.string.message_server_unavailable),Toast.LENGTH_SHORT);
		}
	}


	public void loginSeccess() {
		// A username containing # stores empty credentials with both flags N. That text reads back
		// as username and password empty, so the next start neither fills the fields nor logs in.
		if(username!=null&&username.indexOf('#')!=-1){
			saveAutoLoginData("", "","N","N");//保存用户信息
		}else{
			saveAutoLoginData(username,password ,"Y","Y");//保存用户信息
		}
	}
	
	/**
	 * 验证网络并登录
	 */
	private void loginValidateInternet(){
		//验证网络
		if (validateInternet()) {
			// The dialog is shown on the main thread before the worker starts. loginError, handler
			// cases 3 and 6, or the close broadcast dismiss it.
			LoadDialog.show(this, "登录中...", "", true);
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						login(HttpHandler.HTTPCLIENT);
					} catch (Exception e) {
						loginError();
						toastRunOnUiThread(context, context.getResources().getString(R.string.message_server_unavailable),Toast.LENGTH_SHORT);
					}
				}
			});
			th.start();
		}
	}
	
	/**
	 * 登录验证
	 */
	private void login(DefaultHttpClient httpClient) throws Exception {
    	final Map<String, String> result = new HashMap<String, String>(3);
		HttpResponse response;
		StringBuilder resultContent;
		InputStream is;
		String line;
		HttpGet httpGet = new HttpGet("http://app.service.example/app/app/index/index.do?device=android");
		String ssoUrlCookie=HttpHandler.cookieManager.getCookie(AppConfig.SSO_SYNC_COOKIE_URL);
		
		// Appending an empty string sends a missing cookie as the text null instead of a null
		// header value.
		httpGet.setHeader("Cookie", ssoUrlCookie+"");//添加同步的CASTGC信息
		AppConfig.LOGIN_COOKIE = ssoUrlCookie;//保存CASTGC信息
		httpGet.setHeader("User-Agent", USER_AGENT);
		// Only a failure of this first request leaves the method as an exception; every later step
		// reports its own error inside the try.
		response = httpClient.execute(httpGet);
		
		
		try {
			is = response.getEntity().getContent();
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			
			while ((line = br.readLine()) != null) {
				// Each matching line adds one name and value; a repeated name keeps the last value
				// read.
				if (Pattern.matches(HIDDEN_INPUT_REGEX, line)) {
					String key = line.replaceAll(HIDDEN_INPUT_REGEX, "$1");
					String value = line.replaceAll(HIDDEN_INPUT_REGEX, "$2");
					result.put(key, value);
				}
			}
			hiddens = result;//存放form隐藏字段
			
			HttpPost httpPost = new HttpPost(AppConfig.SSO_URL);// 提交登录请求
			
			//设置请求内容
			List<NameValuePair> params=new ArrayList<NameValuePair>(5);
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password));
			if(hiddens!=null&&!hiddens.isEmpty()){
				//前端登陆隐藏字段
				for (String key : hiddens.keySet()) {
					params.add(new BasicNameValuePair(key, hiddens.get(key)));
				}
			}
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			response = httpClient.execute(httpPost);
			
			// The client's cookie store is published after the post so other requests can reuse
			// the session.
			MyCookieStore.cookieStore = httpClient.getCookieStore();//保存cookie
			
			resultContent = new StringBuilder();
			is = response.getEntity().getContent();
	        InputStreamReader responseReader = new InputStreamReader(is);
	        br = new BufferedReader(responseReader);
	        
	        while ((line = br.readLine()) != null) {
	            resultContent.append(line);
	        }
	        int statusCode = response.getStatusLine().getStatusCode();
	        // Only status 200 continues; the body read above is not inspected.
	        if(statusCode==HttpStatus.SC_OK){
	        		getUserIdFromKeepalive();
	        }else{
	        		loginError();
	        		toastRunOnUiThread(context, context.getResources().getString(R.string.message_server_unavailable),Toast.LENGTH_SHORT);
	        }
		} catch (Exception e) {
			loginError();
			toastRunOnUiThread(context, context.getResources().getString(R.string.message_server_unavailable),Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 验证输入数据是否正确，账号和密码
	 */
	private boolean checkData() {
	    boolean checked = false;
	    //验证账号
	    if(ValidateUtil.isEmpty(edt_username, "登录名") || ValidateUtil.isEmpty(edt_pwd, "密码")){
	        checked = false;
	    }else{
	        checked = true;
	    }
	    return checked;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return true;
	}
	
	/**
	 * 退出登录或注册界面，直接退出程序
	 */
	@Override
	public void onBackPressed() {
		isExit();
	}
	/**
	 * handle
	 */
	Handler handler = new Handler() {
		// Runs on the main thread. Codes: 2 means an IM user id was found, 3 means none was found,
		// 5 means third-party sign-in finished, and 6 means the account exchange failed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				getUserInfo("");
				break;
			case 3:
				ToastMaster.popTextToast(LoginActivity.this, "账号或密码错误");
				LoadDialog.dismiss(LoginActivity.this);
				break;
			case 5:
				getLoginData();
				break;
			case 6:
				ToastMaster.popTextToast(LoginActivity.this, "登录失败 请重试");
				LoadDialog.dismiss(LoginActivity.this);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * toast显示
	 * @param context
	 * @param text
	 * @param duration
	 */
	private void toastRunOnUiThread(final Context context, final CharSequence text, final int duration){
	    runOnUiThread(new Runnable() {
	      public void run() {
	        Toast.makeText(context, text, duration).show();
	      }
	    });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_clear_user:
			this.edt_username.setText("");
			break;
		case R.id.ib_clear_pwd:
			this.edt_pwd.setText("");
			break;
		//注册
		case R.id.tv_register:
			Intent intent = new Intent(this, RegisterActivity1.class);
			startActivity(intent);
			break;
		case R.id.tv_wjpassword:
			Intent intent1 = new Intent(this, ForgottenPassword1.class);
			startActivity(intent1);
			break;
			case R.id.iv_wx:
				// acctType is set before authorisation so getLoginData can send it. The WeChat
				// result arrives later as the WXLogin_OK broadcast.
				acctType = "WX";
				if (mWeixinAPI.isWXAppInstalled()) {
					FTApplication.isWxLogin=true;
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo";
					mWeixinAPI.sendReq(req);
				} else {
					ToastMaster.popTextToast(LoginActivity.this, "未安装微信");
				}
				break;
			case R.id.iv_qq:
				// The QQ result comes back through onActivityResult to BaseUiListener.
				acctType = "QQ";
				mTencent.login(this, "all", new BaseUiListener());
				break;
		default:
			break;
		}
	}
	
	private class BaseUiListener implements IUiListener {
		@Override
		public void onError(UiError arg0) {
				
		}
		@Override
		public void onCancel() {
				
		}
		@Override
		public void onComplete(Object arg0) {
			try {
				// QQ supplies the openid as uid and no union id. The profile request then leads to
				// the QQLogin broadcast handled by MyRe.
				uid = ((JSONObject)arg0).getString("openid");
				accessToken = ((JSONObject)arg0).getString("access_token");
				unionId = "";
				getUserInfoInThread_qq();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String acctType;
	private UserInfo mInfo;
	
	public void getUserInfoInThread_qq() {
		mInfo.getUserInfo(new BaseUIListener(this, "get_simple_userinfo"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding the result to the Tencent SDK is how the QQ login listener receives its
		// callback.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * {@link BroadcastReceiver}
	 *
	 */
	class MyRe extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both sign-in actions copy the identity that FTApplication holds into fields before
			// case 5 starts the account exchange.
			if("QQLogin".equals(intent.getAction())) {
				nickname = FTApplication.nickname;
				iconUrl = FTApplication.iconUrl;
				handler.sendEmptyMessage(5);
			} else if("WXLogin_OK".equals(intent.getAction())) {
				nickname = FTApplication.nickname;
				uid = FTApplication.wx_opid;
				accessToken = FTApplication.accessToken;
				unionId = FTApplication.unionid;
				iconUrl = FTApplication.iconUrl;
				handler.sendEmptyMessage(5);
			}else {
				// Any other registered action, here only pd_close, stops a running IM login and
				// closes the dialog.
				if(loginTask!=null){
					loginTask.des();
				}
				LoadDialog.dismiss(LoginActivity.this);
			}
		}
	}
	
	private void getLoginData(){
		// Runs on the main thread from handler case 5; the network work below runs on a new
		// thread.
		LoadDialog.show(this, "登录中...", "", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url="http://app.service.example/app/ci/userinfo/createCredential.do";
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("nickname", nickname));
				params.add(new BasicNameValuePair("acctType", acctType));
				params.add(new BasicNameValuePair("accessToken", accessToken));
				params.add(new BasicNameValuePair("unionId", unionId));
				params.add(new BasicNameValuePair("iconUrl", iconUrl));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					// A fresh client, not the shared one, so this exchange adds nothing to the
					// session cookies.
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						JSONObject json;
						try {
							json = new JSONObject(result);
							// The returned acctCode and acctPassword replace the shared
							// credentials. A missing key ends the exchange with case 6.
							username= json.getString("acctCode");
							password= json.getString("acctPassword");
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(6);
							return;
						}
						
						// 用获取到的账号去登录
						initLogin(username, password);
					}else {
						handler.sendEmptyMessage(6);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
			}
		}).start();
	}
}
