/*
 * First registration step: checks a phone number, an image code and an SMS code, then hands the
 * phone and SMS code to RegisterTwoActivity. The code button checks the number's format and asks
 * the server through isRegister whether the number is taken. If it is free, getVcode sends the
 * image code, and acceptance sets imageCode and starts a 60-second countdown that the handler
 * shows on the button. The next button needs imageCode set and all three fields filled; doRegister
 * then validates the SMS code and, on "Y", opens the next step and closes this one.
 */
package cn.daldevik.latte.activity;

import android.annotation.SuppressLint;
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

@NavigationConfig(titleId = R.string.register_title)
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private RemoteImageView iv_imageyzm;
	private TextView tv_prompt;
	private EditText et_phone;
	private EditText et_yzm;
	private Button btn_yzm;
	private Button btn_next;
	private String tel;// 手机号
	private EditText et_imageyzm; // 图片验证码
	private String imageyzm; // 图形验证码
	private String yzm; // 短信验证码
	/**
	 * Result of the last format check on the phone field, updated on each edit; onClick checks the
	 * number again instead of reading this.
	 */
	private boolean flag;
	private String msg;
	/**
	 * Set true only when the server accepts the image code and false when it refuses it. stopTimer
	 * does not clear it, so it stays true after a countdown ends or the image is reloaded.
	 */
	protected boolean imageCode;

	/**
	 * Static reference that lets PassWordChangeActivity and RegisterTwoActivity finish this
	 * screen. onDestroy clears it only while it still points to this instance, so destroying an
	 * older instance does not clear a newer one.
	 */
	public static Activity minstance;
	private static final int TIMEOUT = 60;
	private String dx_code;

	private ScheduledFuture<?> scheduledFuture;
	private int time;

	/**
	 * Created with the activity, so messages are handled on its thread; this is the only place the
	 * countdown touches views. what 0 carries the seconds left in arg1, what -1 reports a refused
	 * image code, and what 1 reloads the image.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				btn_yzm.setEnabled(false);
				btn_yzm.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.newregister_disabled));
				btn_yzm.setText("剩余 " + msg.arg1 + "秒");
				// At 0 the countdown stops and the button returns to its normal look; starting
				// from 60, the sixtieth tick sends arg1 0 and ends it.
				if (msg.arg1 <= 0) {
					stopTimer();
					showView();
				}
				break;
			case -1:
				// 图片验证码异常
				ToastMaster.popTextToast(RegisterActivity.this, "图片验证码异常");
				break;
			case 1:
				// 重新获取图片验证码
				getImageYzm();
				break;
			}
		}

	};

	/**
	 * Single thread that runs the countdown; once onDestroy shuts it down, startTimer returns
	 * without scheduling.
	 */
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(
			1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		minstance = this;
		initView();
		// Must follow initView, since getImageYzm calls stopTimer, which uses btn_yzm and the
		// input fields.
		getImageYzm();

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

				flag = isMobileNO(s.toString());

				if (flag) {
					tv_prompt.setText("手机格式正确");
				} else {
					tv_prompt.setText("手机格式不正确");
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

	protected void isRegister(String tel) {
		if ("".equals(tel)) {

			ToastMaster.popTextToast(getApplicationContext(), "请输入手机号码");
			return;
		}

		List<String[]> parameters = new ArrayList<String[]>(1);
		parameters.add(new String[] { "phone", tel });
		new DaldevikTask(this,
				"https://app.example/app/app/user/validatephone.do", true) {

			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				Log.d("sso", "momo:" + result.getContent());

				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");

						if (!StringUtil.isNullWithTrim(re)) {
							if ("Y".equals(re)) {

								tv_prompt.setText("号码已经被注册");
								ToastMaster.popTextToast(getApplicationContext(),
										"请换个手机号码");

							} else {

								tv_prompt.setText("号码符合条件");
								// imageyzm was read in onClick before this request, so the value
								// checked is what the field held at the click; only a code of
								// exactly four characters goes on to getVcode.
								if ("".equals(imageyzm)) {
									ToastMaster.popTextToast(RegisterActivity.this,
											"请输入图像验证码");
								} else if(imageyzm.length()!=4){
									ToastMaster.popTextToast(RegisterActivity.this,
											"图形验证码错误");
								}else {
									getVcode();
								}

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		}.execute(new List[] { parameters });

	}

	/**
	 * 判断手机号码
	 */

	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		// matches tests the whole string, so only exactly 11 digits can fit. "13812345678" passes,
		// "12812345678" fails at the second digit, and null or empty returns false before the
		// regex runs.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	@Override
	protected void onDestroy() {
		// shutdownNow stops further ticks, and removing every handler message drops ticks already
		// posted, so no countdown update reaches the views of a destroyed activity.
		executor.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		if (minstance == this) {
			minstance = null;
		}
		super.onDestroy();
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);
	}

	public void getImageYzm() {
		et_phone.setFocusable(true);
		et_imageyzm.setFocusable(true);
		// Reloading the image also cancels a running countdown and clears both code fields through
		// stopTimer.
		stopTimer();
		// A random number in the query gives each load a distinct URL, so a click on the image
		// requests a new one instead of repeating the previous address.
		double floatNumber = Math.random();
		iv_imageyzm.setImageUrl("http://app.example/app/app/code/validateimage.do"
				+ "?ididid=" + floatNumber);
	}

	/**
	 * 开启定时器
	 */

	public void startTimer() {
		if (executor.isShutdown()) {
			return;
		}
		// Restarts from 60. The first tick comes one second after scheduling and decrements before
		// sending, so the button first shows 59.
		time = TIMEOUT;

		scheduledFuture = executor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				// 每秒执行一次
				time--;
				Message msg = new Message();
				msg.arg1 = time;
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	/**
	 * 结束定时器
	 */
	@SuppressLint("ResourceAsColor")
	public void stopTimer() {
		time = TIMEOUT;
		btn_yzm.setEnabled(true);
		btn_yzm.setBackgroundColor(getResources().getColor(R.color.blue));
		btn_yzm.setTextColor(getResources().getColor(R.color.white));
		btn_yzm.setText(R.string.rg_hqyzm);
		et_imageyzm.setText("");
		et_yzm.setText("");
		if (scheduledFuture != null) {
			// cancel(false) lets a tick that is already running finish, so one more countdown
			// message may still arrive after this.
			scheduledFuture.cancel(false);
		}

	}

	public void showView() {
		btn_yzm.setText(R.string.rg_hqyzm);
		btn_yzm.setEnabled(true);
		btn_yzm.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.wl_login_btn));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_imageyzm:
			getImageYzm();
			break;
		case R.id.btn_yzm:
			// The phone and image code are read at click time. A malformed non-empty number gets
			// no message; only an empty one shows a toast.
			tel = et_phone.getText().toString().trim();
			imageyzm = et_imageyzm.getText().toString().trim();
			if (isMobileNO(tel)) {
				tv_prompt.setText("");
				isRegister(tel);
			} else {
				if ("".equals(tel)) {

					ToastMaster.popTextToast(getApplicationContext(),
							"请输入手机号码");
				}
			}
			break;
		case R.id.btn_next:
			if(imageCode){
				// The fields are read again here, so edits made since the image code was accepted
				// are what gets sent.
				tel = et_phone.getText().toString().trim();
				imageyzm = et_imageyzm.getText().toString().trim();
				yzm = et_yzm.getText().toString().trim();
				if ("".equals(tel) || "".equals(imageyzm)
						|| "".equals(yzm)) {
					ToastMaster.popTextToast(getApplicationContext(),
							"条件异常");
					break;
				}

				doRegister(tel, yzm);
			}else{
				ToastMaster.popTextToast(getApplicationContext(),
				"请输入完全信息");
			}

			break;
		}

	}

	/**
	 * 验证短信验证码
	 */
	public void doRegister(final String tel, final String yzm) {
		// Only the SMS code and phone are sent; onClick requires the image code to be non-empty
		// but does not pass it.
		List<String[]> parameters = new ArrayList<String[]>(2);
		parameters.add(new String[] { "code", yzm });
		parameters.add(new String[] { "phone", tel });
		new DaldevikTask(this,
				"https://app.example/app/app/user/validatemsgcode.do", true) {

			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				Log.d("sso", "momo:" + result.getContent());

				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");

						if (!StringUtil.isNullWithTrim(re)) {
							if ("Y".equals(re)) {

								// On "Y" the phone and SMS code go to the next step and this
								// screen closes. Any other result, a blank body or a JSON error
								// leaves the user here with no message.
								RegisterTwoActivity.launch(RegisterActivity.this,
										tel, yzm);
								finish();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		}.execute(new List[] { parameters });

	}

	/**
	 * 验证图片验证码
	 */
	public void getVcode() {
		List<String[]> parameters = new ArrayList<String[]>(2);
		parameters.add(new String[] { "code", imageyzm });
		parameters.add(new String[] { "phone", tel });
		new DaldevikTask(this,
				"https://app.example/app/app/user/validateimgcode.do", true) {

			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				Log.d("sso", "momo:" + result.getContent());
				if (!StringUtil.isNullWithTrim(result.getContent())) {
					JsonUtil util = new JsonUtil(result.getContent());
					try {
						String re = util.getString("result");

						if (!StringUtil.isNullWithTrim(re)) {
							if ("Y".equals(re)) {

								// Acceptance starts the countdown that disables the code button; a
								// refusal posts what -1 so the handler shows the image-code error
								// toast.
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

		}.execute(new List[] { parameters });

	}

}
