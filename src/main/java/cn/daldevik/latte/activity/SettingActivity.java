/*
 * Settings screen that restores saved login flags into two check boxes, writes each change back as
 * one dash-joined preference string, keeps a play-only-on-WiFi flag in a second store and handles
 * update, about, password and logout clicks. onCreate binds the application object and the views
 * that initView and every handler need. The check-box listeners change the username, password,
 * rememberpwd and autoLogin fields and then call save_login_user, which writes all four together.
 */
package cn.daldevik.latte.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.register_login.LoginActivity;
import cn.daldevik.latte.activity.setting.AboutMeActivity;
import cn.daldevik.latte.activity.setting.UpdatePasActivity;
import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.utils.CommonUtils;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.utils.UpdataUtils;
import cn.daldevik.latte.widget.FTApplication;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

@NavigationConfig(titleId = R.string.menu_settings)
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * onDestroy clears this only if it still points at the screen being destroyed, so an older
	 * screen's teardown keeps a newer screen's reference.
	 */
	public static SettingActivity instance;
	private FTApplication app;
	private Button btn_setting;
	private RelativeLayout checkupdate;
	private RelativeLayout aboutme;
	private Button btn_setting_change;
	private TextView tv_setting_version;
	public static final String CHECK_NETWORK = "cn.daldevik.latte.activity.CHECK_NETWORK";
	/**
	 * Copies of the four parts of the user_info preference; the two flags hold Y, N or an empty
	 * string.
	 */
	private String username;
	private String password;
	private String rememberpwd;
	private String autoLogin;
	private CheckBox cb_auto_login;
	private CheckBox cb_sace_secret;
	private CheckBox onlywifi;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 必须放在方法第一行
		setContentView(R.layout.setting);
		app = (FTApplication) getApplication();
		instance = this;

		initView();
	}

	public void initView() {
		btn_setting = (Button) findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(this);

		checkupdate = (RelativeLayout) findViewById(R.id.layout_setting_checkupdate);
		checkupdate.setOnClickListener(this);
		aboutme = (RelativeLayout) findViewById(R.id.rlayout_aboutme);
		aboutme.setOnClickListener(this);
		btn_setting_change = (Button) findViewById(R.id.btn_setting_change);
		btn_setting_change.setOnClickListener(this);

		cb_auto_login = (CheckBox) findViewById(R.id.cb_auto_login);
		cb_sace_secret = (CheckBox) findViewById(R.id.cb_save_secret);
		tv_setting_version = (TextView) findViewById(R.id.tv_setting_version);
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			// The version name is shown with a V prefix, e.g. 1.2 becomes V1.2; if the lookup
			// fails the text is left as the layout set it.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String version = packInfo.versionName;
			tv_setting_version.setText("V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 获取存储在sharedpreference中的用户信息
		String user_info = app.sp3.getString("user_info", "");
		// Stored as username-password-rememberpwd-autoLogin: the username ends at the first dash
		// and the flags are the last two pieces, so the password is whatever lies between and may
		// contain dashes. For "bob-a-b-Y-N" (length 11) the password is substring(4, 11-1-1-2) =
		// substring(4, 7) = "a-b"; the -1 split limit keeps trailing empty pieces so the flag
		// indexes stay valid.
		if (!("".equals(user_info))) {
			String[] strs = user_info.split("-", -1);
			username = strs[0];
			rememberpwd = strs[strs.length - 2];
			autoLogin = strs[strs.length - 1];
			password = user_info.substring(username.length() + 1,
					user_info.length() - rememberpwd.length() - autoLogin.length() - 2);
			// These setChecked calls run before any listener is attached, so restoring the boxes
			// writes nothing back to the preference.
			if ("Y".equals(autoLogin)) {
				cb_auto_login.setChecked(true);
				cb_sace_secret.setChecked(true);
			} else if ("Y".equals(rememberpwd)) {
				cb_sace_secret.setChecked(true);
			}
		} else {
			username = "";
			password = "";
			rememberpwd = "";
			autoLogin = "";
		}
		if ("Y".equals(cb_auto_login)) {
			cb_auto_login.setChecked(true);
		}
		if ("Y".equals(cb_sace_secret)) {
			cb_sace_secret.setChecked(true);
		}

		// autoLogin is set before the remember box is ticked, so that box's own listener already
		// saves with autoLogin Y; unticking auto-login leaves remember-password on.
		cb_auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					// 打开自动登录按钮
					Toast.makeText(getApplicationContext(), "自动登录",Toast.LENGTH_LONG).show();
					if (isChecked) {
						autoLogin = "Y";
						cb_sace_secret.setChecked(true);
						save_login_user();
					}
				} else {
					autoLogin = "N";
					save_login_user();
				}
			}

		});

		// rememberpwd becomes N before auto-login is unticked, so the nested save writes N for
		// both flags and auto-login cannot stay on without a remembered password.
		cb_sace_secret.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					Toast.makeText(getApplicationContext(), "记住密码",Toast.LENGTH_LONG).show();
					if (isChecked) {
						rememberpwd = "Y";
						save_login_user();
					}
				} else {
					rememberpwd = "N";
					cb_auto_login.setChecked(false);
					save_login_user();
				}
			}

		});
		
		onlywifi = (CheckBox) findViewById(R.id.cb_setting_onlywifi);
		

		// Defaults to false when the flag was never saved; the listener below writes only to sp5.
		app.play_only_wifi = app.sp5.getBoolean("play_only_wifi", false);
		if (app.play_only_wifi) {
			onlywifi.setChecked(true);
		} else {
			onlywifi.setChecked(false);
		}
		onlywifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					Toast.makeText(getApplicationContext(), "仅在WiFi链接时播放视频",
							Toast.LENGTH_LONG).show();
					app.sp5.edit().putBoolean("play_only_wifi", true).commit();
				} else {
					ToastMaster.popTextToast(getApplicationContext(),
							"取消只能wifi播放");
					app.sp5.edit().putBoolean("play_only_wifi", false).commit();
				}
			}
		});

	}

	/**
	 * Overwrites the whole stored string from the four fields, e.g. bob, secret, N, N gives
	 * "bob--N-N".
	 */
	private void save_login_user() {
		StringBuilder sb = new StringBuilder();
		// the password is kept only while remember-password is on; LoginActivity reads it for nothing else
		sb.append(username).append("-").append("Y".equals(rememberpwd) ? password : "").append("-").append(rememberpwd).append("-").append(autoLogin);

		app.sp3.edit().putString("user_info", sb.toString()).commit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_setting_checkupdate:
			// 版本更新
			isNeedUpdate();
			break;
		case R.id.rlayout_aboutme:
			// 关于我们
			AboutMeActivity.launch(this);
			break;
		case R.id.btn_setting:
			// 修改密码
			Intent intent = new Intent(this, UpdatePasActivity.class);
			startActivity(intent);

			break;
		case R.id.btn_setting_change:
			// 退出登录
			update_login_user();
			CommonUtils.stopConnectionService(this);
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			try {
				CommonUtils.finishProgram();
			} catch (Exception e) {
			}

			break;

		}
	}

	/**
	 * 恢复初始化
	 */
	public void update_login_user() {
		// Fields are cleared first because unticking the boxes fires their listeners, which save
		// at once; every save then writes "--N-N", which initView reads back as empty credentials
		// with both flags off.
		rememberpwd = "N";
		autoLogin = "N";
		username = "";
		password = "";

		// 将自动登录,记住密码状态恢复
		cb_sace_secret.setChecked(false);
		cb_auto_login.setChecked(false);

		save_login_user();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 判断版本是否需要更新
	 */
	private void isNeedUpdate() {
		// The GET runs asynchronously; onStart, onLoading and onFailure are empty, so a failed
		// request shows nothing.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				BaseRequest.CHECK_UPDATE,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 接收请求的结果
						try {
							JSONObject resultJson = new JSONObject(
									responseInfo.result);

							// Reads flag, version, description, url and versionCode from the
							// android object; a missing key or malformed JSON ends in the
							// JSONException catch below, which only logs it.
							JSONObject android = resultJson.getJSONObject("android");
							// flag 用于判断是否强制升级
							int flag = Integer.parseInt(android.getString("flag"));
							// version,升级版本
							String version = android.getString("version");
							// description 版本升级说明
							String description = android.getString("description");
							// url 服务器下载地址
							String url = android.getString("url");
							// versionCode 服务器版本号
							int versionCode = Integer.parseInt(android.getString("versionCode"));

							// 获取当前应用版本号
							PackageManager packageManager = SettingActivity.this.getPackageManager();
							PackageInfo packInfo;
							try {
								packInfo = packageManager
										.getPackageInfo(
												SettingActivity.this
														.getPackageName(), 0);
								String versionName = packInfo.versionName;

								int version_code = packInfo.versionCode;
								// 版本比较
								boolean isUpdate = versionCompare(versionCode, version_code);
								// Only a larger server versionCode opens the update dialog, which
								// receives the description, version, url and flag; otherwise a
								// toast says the app is current.
								if (isUpdate) {
									// 需要更新
									UpdataUtils.updataDialog(SettingActivity.this, description,
											version, url, flag);
								} else {
									// 不需要更新
									ToastMaster.popTextToast(
											getApplicationContext(), "当前已经最新版本了");
								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}

	/**
	 * 版本比较
	 * 
	 * @param versionNet
	 *            网络版本
	 * @param verdionLocal
	 *            本地版本
	 */
	protected boolean versionCompare(int versionNet, int verdionLocal) {
		// Strict comparison: server 13 against local 12 is true, 12 against 12 is false.
		return versionNet > verdionLocal;
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

}
