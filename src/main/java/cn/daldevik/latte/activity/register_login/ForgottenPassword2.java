/*
 * Second step of password recovery for the number passed in the "phone" extra. Tapping the code
 * button starts a 60-second countdown and asks the server to text a code. The next button checks
 * the new password and that a code was typed. It then validates the code with the server, and only
 * on "Y" posts phone, password and code to the reset endpoint. Rejected codes and failed resets
 * call restartTime(1), which stops the countdown, re-enables the code button and clears the typed
 * code. A successful reset finishes both this activity and ForgottenPassword1 through its static
 * instance.
 */
package cn.daldevik.latte.activity.register_login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.http.DaldevikHttpUtils;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.utils.ValidateUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@NavigationConfig(titleId = R.string.loasspwd)
public class ForgottenPassword2 extends BaseActivity implements View.OnClickListener {

	/**
	 * A new Timer is created by each restartTime(2); it is cancelled either from its own task when
	 * the count runs out or by restartTime(1).
	 */
	Timer timer;
	/**
	 * Seconds left in the countdown; it is decremented on the timer thread and read on the main
	 * thread in handleMessage.
	 */
	private int allTime;
	private Button bt_next;
	private EditText et_code_sms;
	private EditText et_pwd;
	private Button tv_get_code_sms;
	private TextView tv_show;
	private ImageButton ib_clear_user;
	private ImageButton ib_clear_pwd;
	private String phone;

	/**
	 * Created during construction on the main thread, so its messages run there; this moves timer
	 * ticks onto the UI, which the timer thread may not touch. Message what 2 shows the remaining
	 * seconds, and what 1 ends the countdown.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				tv_get_code_sms.setText(allTime + "S后可重新获取验证码");
				tv_get_code_sms.setClickable(false);
				break;
			case 1:
				tv_get_code_sms.setText("重新获取验证码");
				tv_get_code_sms.setClickable(true);
				tv_get_code_sms.setBackgroundColor(Color.parseColor("#0dffffff"));
				// Ending the countdown also clears the entered code, so after a rejected code the
				// user must request and type a new one.
				et_code_sms.setText("");
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.losspwd2);
		// getStringExtra returns null when the extra is absent; the value is sent as it is in
		// every request below.
		this.phone = getIntent().getStringExtra("phone");
		et_code_sms = (EditText) findViewById(R.id.et_code_sms);
		ib_clear_user = (ImageButton) findViewById(R.id.ib_clear_user);
		ib_clear_pwd = (ImageButton) findViewById(R.id.ib_clear_pwd);
		tv_get_code_sms = (Button) findViewById(R.id.tv_get_code_sms);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_show.setText("验证短信将发送至" + phone + "(手机号)");
		bt_next.setOnClickListener(this);
		tv_get_code_sms.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// Checks run in order: first the password rule, then a non-empty code, and only then
			// the network call.
			if (ValidateUtil.isSecret(et_pwd)) {
				if (TextUtils.isEmpty(et_code_sms.getText().toString())) {
					ToastMaster.popTextToast(this, "请输入验证码");
				} else {
					checkSms();
				}
			}
			break;
		case R.id.tv_get_code_sms: {
			// The countdown starts before the request, and its first tick fires at once and
			// disables the button; a failed or non-"Y" answer cancels it again.
			restartTime(2);
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phone);
			http.send(HttpRequest.HttpMethod.POST, "https://app.service.example/app/app/user/sendcode.do", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ToastMaster.popTextToast(ForgottenPassword2.this, "获取验证码失败");
					restartTime(1);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					try {
						JSONObject obj = new JSONObject(result);
						String isOk = obj.getString("result");
						// Only a non-"Y" answer is handled; on "Y" the countdown keeps running
						// while the user waits for the text message.
						if (!"Y".equals(isOk)) {
							ToastMaster.popTextToast(ForgottenPassword2.this, "获取验证码失败");
							restartTime(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		}
		}
	}

	protected void resetPassword() {
		String password = et_pwd.getText().toString().trim();
		String msgCode = et_code_sms.getText().toString().trim();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("code", msgCode);
		http.send(HttpRequest.HttpMethod.POST, "https://app.service.example/app/app/user/getbackpassword.do", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastMaster.popTextToast(getApplicationContext(), "重置失败,再试一次");
				restartTime(1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				// A blank body is ignored, with no toast and no countdown reset.
				if (!StringUtil.isNullWithTrim(result)) {
					JsonUtil util = new JsonUtil(result);
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re) && "Y".equals(re)) {
							ToastMaster.popTextToast(getApplicationContext(), "新密码设置成功,重新登录");
							// Closes both recovery steps.
							ForgottenPassword1.instance.finish();
							finish();
						} else {
							ToastMaster.popTextToast(getApplicationContext(), "重置失败,再试一次");
							restartTime(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastMaster.popTextToast(getApplicationContext(), "重置失败,再试一次");
						restartTime(1);
					}
				}
			}
		});
	}

	/**
	 * type 1 取消 2 开始
	 * 
	 * @param type
	 */
	private void restartTime(final int type) {
		// Trace: allTime becomes 60, and the first tick runs with no delay, so the label reads 59,
		// then 58 a second later. The tick that finds 0, about 60 s after the start, cancels the
		// timer and posts what 1. Any type other than 2 stops a running timer and posts that type
		// directly.
		if (type == 2) {
			timer = new Timer();
			allTime = 60;
			tv_get_code_sms.setFocusable(false);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (allTime <= 0) {
						timer.cancel();
						mHandler.sendEmptyMessage(1);
					} else {
						allTime--;
						mHandler.sendEmptyMessage(type);
					}
				}
			}, 0, 1000);
		} else {
			if (timer != null) {
				timer.cancel();
			}
			Message msg = Message.obtain();
			msg.what = type;
			mHandler.sendMessage(msg);
		}
	}

	private void checkSms() {

		// The shared client is given MyCookieStore.cookieStore before sending, so the code check
		// carries those cookies; the other requests here use fresh HttpUtils instances.
		DaldevikHttpUtils.mHttp.configCookieStore(MyCookieStore.cookieStore);

		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("code", et_code_sms.getText().toString().trim());
		DaldevikHttpUtils.mHttp.send(HttpRequest.HttpMethod.POST, "https://app.service.example/app/app/user/validatemsgcode.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject obj = new JSONObject(arg0.result);
					String result = obj.getString("result");
					if ("Y".equals(result)) {
						// The reset is requested only after the code is accepted here;
						// resetPassword sends the code again along with the password.
						resetPassword();
					} else {
						ToastMaster.popTextToast(ForgottenPassword2.this, "验证码错误");
						restartTime(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastMaster.popTextToast(ForgottenPassword2.this, "数据异常");
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastMaster.popTextToast(ForgottenPassword2.this, "数据异常");
			}
		});
	}

}
