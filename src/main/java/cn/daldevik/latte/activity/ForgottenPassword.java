/*
 * Runs the first step of password recovery, where the user enters a phone number, an image captcha
 * fetched from the server and an SMS code. A text watcher checks the phone format and sets
 * cangetImageCode. The get-code button posts the image code and phone through a DaldevikTask; a
 * "Y" reply starts a one-second countdown on a single-thread executor, and its ticks reach the
 * views through the handler. The next button posts the phone and SMS code, and a "Y" reply opens
 * NewPasswordActivity with both. The countdown state is shared by startTimer, stopTimer, onStart
 * and getImageYzm, and each captcha reload resets it.
 */
package cn.daldevik.latte.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

@NavigationConfig(titleId = R.string.rg_password)
public class ForgottenPassword extends BaseActivity implements View.OnClickListener {

	/**
	 * Static reference set in onCreate and cleared in onDestroy, but only if it still points at
	 * the instance being destroyed.
	 */
	public static Activity minstance;
	private TextView tv_prompt;
	private Button btn_next;
	private EditText et_phone;
	private EditText et_yzm;
	private Button btn_yzm;
	private static final int TIMEOUT = 60;
	/**
	 * Built during construction on the main thread, so it runs on the main looper and may touch
	 * views. Message 0 carries the remaining seconds in arg1 from an executor tick, and -1 reports
	 * a rejected image code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				btn_yzm.setEnabled(false);

				btn_yzm.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.newregister_disabled));
				btn_yzm.setText("剩余 " + msg.arg1 + "秒");

				// The tick that brings time to 0 ends the countdown, which is the sixtieth tick
				// one second apart. stopTimer cancels the future and showView restores the enabled
				// button look.
				if (msg.arg1 <= 0) {
					stopTimer();
					// 显示获取验证码
					showView();
				}
				break;
			case 1:
				// 获取图片验证码
				getImageYzm();
				break;
			case -1:
				ToastMaster.popTextToast(ForgottenPassword.this, "图片验证码异常");
				break;
			}

		};
	};
	/**
	 * Remaining seconds, decremented on the executor thread and copied into each tick message.
	 */
	private int time;
	private ScheduledFuture<?> scheduledFuture;
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(
			1);
	/**
	 * True only while the phone field holds a valid number; onClick needs it before calling
	 * getVcode.
	 */
	private boolean cangetImageCode = false;
	private RemoteImageView iv_imageyzm;
	private String imageyzm;
	private boolean imageCode;
	private String yzm;
	private EditText et_imageyzm;
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register);
		minstance = this;
		initView();

	}
	public void initView() {
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 手机号码正确就可以获取验证码
				boolean flag = isMobileNO(s.toString());
				// Runs on every edit, so the prompt and the flag follow the current text; typing
				// the eleventh digit of "13812345678" flips both to valid.
				if (flag) {
					tv_prompt.setText("手机格式正确");
					cangetImageCode = true;
				} else {
					tv_prompt.setText("手机格式不正确");
					cangetImageCode = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_imageyzm = (EditText) findViewById(R.id.et_imageyzm);
		iv_imageyzm = (RemoteImageView) findViewById(R.id.iv_imageyzm);
		btn_yzm = (Button) findViewById(R.id.btn_yzm);
		btn_yzm.setOnClickListener(this);
		iv_imageyzm.setOnClickListener(this);
	}
	
	
	/**
	 * 检查手机号是否正确
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		// matches() needs the whole string to fit, so "13812345678" passes while a ten-digit
		// number or "+8613812345678" fails.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// getImageYzm calls stopTimer, which would cancel a running countdown, so the captcha
		// reloads only when there is no countdown or the last one finished or was cancelled.
		if (scheduledFuture == null || scheduledFuture.isDone()) {
			getImageYzm();
		}
	}

	@Override
	protected void onDestroy() {
		// shutdownNow stops further ticks and removing queued messages drops ticks already posted.
		// startTimer checks isShutdown because scheduling on a shut-down executor throws
		// RejectedExecutionException.
		executor.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		if (minstance == this) {
			minstance = null;
		}
		super.onDestroy();
	}

	public static void launch(Context context) {
		Intent it = new Intent(context, ForgottenPassword.class);
		context.startActivity(it);
	}

	/**
	 * 获取图片验证码
	 */

	public void getImageYzm() {
		// The random value makes each request URL distinct, so every call loads a URL not used
		// before.
		double floatNumber = Math.random();
		stopTimer();
		String url = "http://app.service.example/app/app/code/validateimage.do?ididid="
				+ floatNumber;
		iv_imageyzm.setImageUrl(url);
	}

	/**
	 * 倒计时
	 */
	public void startTimer() {
		if (executor.isShutdown()) {
			return;
		}
		
		time = TIMEOUT;

		// The first tick comes after one second and each later one a second after the previous
		// ends. The runnable only decrements and posts, leaving all view changes to the handler.
		scheduledFuture = executor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				--time;
				Message msg = new Message();
				msg.arg1 = time;
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}, 1, 1, TimeUnit.SECONDS);

	}

	/**
	 * 停止倒计时
	 */
	public void stopTimer() {

		time = TIMEOUT;
		btn_yzm.setEnabled(true);
		btn_yzm.setBackgroundColor(getResources().getColor(R.color.blue));
		btn_yzm.setTextColor(getResources().getColor(R.color.white));
		btn_yzm.setText(R.string.rg_hqyzm);
		// Both code fields are cleared whenever the timer stops, including when the countdown runs
		// out.
		et_yzm.setText("");
		et_imageyzm.setText("");
		if (scheduledFuture != null) {
			// cancel(false) lets a tick already running finish; isDone() then reports true, which
			// onStart relies on.
			scheduledFuture.cancel(false);
		}
	}

	/**
	 * 显示获取验证码
	 */
	public void showView() {
		btn_yzm.setText(R.string.rg_hqyzm);
		btn_yzm.setEnabled(true);
		btn_yzm.setBackgroundDrawable((getResources()
				.getDrawable(R.drawable.wl_login_btn)));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_imageyzm:
			// 重新获取图片验证码
			getImageYzm();
			break;
		case R.id.btn_yzm:
			// 获取动态验证码
			tel = et_phone.getText().toString().trim();
			imageyzm = et_imageyzm.getText().toString().trim();
			// Checks run in order and the first failing one shows its toast. A filled phone with
			// image code "ab1" gets the length error before the phone format is looked at, and
			// only a four-character code with a valid phone reaches getVcode.
			if ("".equals(tel)) {
				ToastMaster.popTextToast(getApplicationContext(), "手机号码不能空");
			} else if ("号码已经被注册".equals(tv_prompt.getText().toString())) {
				ToastMaster.popTextToast(getApplicationContext(), "请换个手机号码");
			} else if ("".equals(imageyzm)) {
				// 为空，输入图片验证码
				ToastMaster.popTextToast(getApplicationContext(), "请输入图像验证码");
			} else if (imageyzm.length() != 4) {
				// 验证码输入不对
				ToastMaster.popTextToast(getApplicationContext(), "图形验证码错误");
			} else if (cangetImageCode) {
				// 获取验证码
				getVcode();
			} else if (imageCode) {
				ToastMaster.popTextToast(getApplicationContext(), "重新输入验证码");
			} else {
				ToastMaster.popTextToast(getApplicationContext(), "手机格式不正确");
			}
			break;
		case R.id.btn_next:
			tel = et_phone.getText().toString().trim();
			imageyzm = et_imageyzm.getText().toString().trim();
			yzm = et_yzm.getText().toString().trim();
			if ("".equals(tel)) {
				// 手机号码为空
				ToastMaster.popTextToast(getApplicationContext(), "请输入手机号码");
			} else if ("".equals(yzm)) {
				// 短信验证码为空
				ToastMaster.popTextToast(getApplicationContext(), "请输入短信验证码");
			} else {
				// 进入下一步逻辑: the server checks the SMS code
				changePassword(tel,yzm);
			}
			break;

		}
	}
	  /**
	   * Posts the SMS code and phone, and only a "Y" result opens NewPasswordActivity with both.
	   * Empty content or an empty result does nothing, and a JSON error is only printed.
	   */
	  public void changePassword(final String tel,final String yzm) {
			List<String[]> parameters = new ArrayList<String[]>(2);
			parameters.add(new String[] { "code", yzm });
			parameters.add(new String[] { "phone", tel });
			new DaldevikTask(this, "https://app.service.example/app/app/user/validatemsgcode.do", true) {
				public void doNOResult() {
				}
	  
				public void CorrectResult(Object obj) {
					HttpResponseWrapper result = (HttpResponseWrapper) obj;
					Log.d("sso", "momo:" + result.getContent());
					if (!StringUtil.isNullWithTrim(result.getContent())) {
						JsonUtil util = new JsonUtil(result.getContent());
						try {
							String re = util.getString("result");
							if (!StringUtil.isNullWithTrim(re)) {
								if ("Y".equals(re)) {
									NewPasswordActivity.launch(ForgottenPassword.this,tel,yzm);
								} else {
									ToastMaster.popTextToast(getApplicationContext(), "短信验证码错误");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
	  
			}.execute(parameters);
		}
	/**
	 * 验证图像验证码是否正确
	 */
	public void getVcode() {

		// Sends the image code and phone captured in onClick. "Y" starts the countdown, and any
		// other non-empty result goes through the handler as message -1.
		List<String[]> parameters = new ArrayList<String[]>(2);
		parameters.add(new String[] { "code", imageyzm });
		parameters.add(new String[] { "phone", tel });
		new DaldevikTask(this, "https://app.example/app/app/user/validateimgcode.do", true) {
			public void doNOResult() {
			}

			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				// 响应中包含短信验证码，不写入日志
				Log.d("sso", "momo: response received");
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");
						if (!StringUtil.isNullWithTrim(re)) {
							if ("Y".equals(re)) {
								imageCode = true;
								startTimer();
							} else {

								imageCode = false;
								Message msg = Message.obtain();
								msg.what = -1;
								handler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		}.execute(parameters);
	}
}
