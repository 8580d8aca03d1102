/*
 * Second registration step for the phone number passed in the "phone" extra: the user can request
 * an SMS code, and tapping next checks the code with the server and then registers. Requesting a
 * code starts a 60-second countdown that disables the code button. A Timer thread drives the
 * countdown and hands each tick to mHandler, which redraws the button on the UI thread; the two
 * share timer and allTime. When the "next" tap passes the password check, checkSms runs, and only
 * a "Y" from it leads to doRegister2, whose success finishes both registration screens. Failed
 * requests call restartTime(1) so the user can ask for a new code.
 */
package cn.daldevik.latte.activity.register_login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.http.DaldevikHttpUtils;
import cn.daldevik.latte.request.MyCookieStore;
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

@NavigationConfig(titleId = R.string.register)
public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {

	private EditText et_code_sms;
	private ImageButton ib_clear_user;
	private ImageButton ib_clear_pwd;
	protected String msg_code;
	/**
	 * Phone number from the "phone" intent extra; sent as the "phone" body parameter of all three
	 * requests.
	 */
	private String phone;
	private Button tv_get_code_sms;
	private EditText et_pwd;
	private Button bt_next;
	/**
	 * Seconds left in the resend countdown; decremented on the Timer thread and read by mHandler
	 * when it redraws the button text.
	 */
	private int allTime;
	/**
	 * Countdown timer; null until the first code request, and replaced by a new Timer on each
	 * restartTime(2).
	 */
	Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		phone=getIntent().getStringExtra("phone");
		initView();
		
	}
	@Override
	protected void onDestroy() {
		if(timer != null){
			timer.cancel();
		}
		// Drops countdown messages still queued so handleMessage does not touch the button after
		// destruction; cancelling the timer first stops new ones being posted.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	private void initView() {
		et_code_sms = (EditText) findViewById(R.id.et_code_sms);
		ib_clear_user = (ImageButton) findViewById(R.id.ib_clear_user);
		ib_clear_pwd = (ImageButton) findViewById(R.id.ib_clear_pwd);
		tv_get_code_sms = (Button) findViewById(R.id.tv_get_code_sms);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		bt_next = (Button) findViewById(R.id.bt_next);
		
		bt_next.setOnClickListener(this);
		tv_get_code_sms.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// The SMS code is checked with the server only when ValidateUtil.isSecret accepts the
			// password field; the actual registration happens later, in doRegister2.
			if(ValidateUtil.isSecret(et_pwd)){
				checkSms();
			}
			break;
		case R.id.tv_get_code_sms:
			// The countdown starts before the request is sent, so the button is disabled at once;
			// both failure paths below call restartTime(1) to re-enable it early.
			restartTime(2);;
			
			HttpUtils http=new HttpUtils();
			RequestParams params=new RequestParams();
			params.addBodyParameter("phone", phone);
			String strurl="https://app.example/app/app/user/sendcode.do";
			http.send(HttpRequest.HttpMethod.POST, strurl, params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					String result=info.result;
					try {
						JSONObject object=new JSONObject(result);
						String isOk=object.getString("result");
						// Only a non-"Y" result is reported; on "Y" the countdown keeps running,
						// and a JSONException, including a missing "result" key, is only printed.
						if(!"Y".equals(isOk)){//失败
							ToastMaster.popTextToast(RegisterActivity2.this, "获取验证码失败");
							restartTime(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ToastMaster.popTextToast(RegisterActivity2.this, "获取验证码失败");
					restartTime(1);
				}
			});
			break;
		default:
			break;
		}
		
	}
	/**
	 * Runs after checkSms gets "Y" for the code; posts phone, trimmed code and trimmed password to
	 * add.do.
	 */
	protected void doRegister2() {
		HttpUtils http=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("code", et_code_sms.getText().toString().trim());
		params.addBodyParameter("password", et_pwd.getText().toString().trim());
		String strurl="https://app.example/app/app/user/add.do";
		http.send(HttpRequest.HttpMethod.POST, strurl, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result=info.result;
				try {
					JSONObject object=new JSONObject(result);
					String isOk=object.getString("result");
					if("Y".equals(isOk)){
						ToastMaster.popTextToast(RegisterActivity2.this, "注册成功");
						// Closes the first registration screen through its static instance as well
						// as this one, so the user leaves both steps.
						RegisterActivity1.instance.finish();
						finish();
					}else{//失败
						ToastMaster.popTextToast(RegisterActivity2.this, "哦哦,注册失败,再来一次");
						// Resets the code button to its re-request state so the user can get a
						// fresh code and try again.
						restartTime(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastMaster.popTextToast(RegisterActivity2.this, "哦哦,注册失败,再来一次");
				restartTime(1);
			}
		});
		
	}
	/**
	 * type 2 starts a 60-second countdown; any other value cancels the running timer and posts
	 * that value to mHandler, so 1 restores the button. Example: the first tick runs at once and
	 * takes allTime from 60 to 59, showing "59S…"; after 59 more one-second ticks allTime is 0,
	 * and the next tick cancels the timer and posts 1.
	 */
	private void restartTime(final int type) {
		if(type==2){
			timer = new Timer();
			allTime=60;
			tv_get_code_sms.setFocusable(false);
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if(allTime<=0){
						timer.cancel();
						mHandler.sendEmptyMessage(1);
					}else{
						allTime--;
						// type is 2 in this branch, so each tick asks mHandler to redraw the
						// remaining seconds on the UI thread, since a TimerTask runs on the
						// Timer's own thread.
						mHandler.sendEmptyMessage(type);;
					}
					
					
				}
			}, 0, 1000);
		}else{
			  // timer is still null when restartTime(1) runs before any code was requested, e.g. a
			  // registration failure after a code was typed by hand.
			  if(timer != null){
			   timer.cancel();
			  }
			  Message msg = Message.obtain();
			  msg.what = type;
			  mHandler.sendMessage(msg);
		}

	}
	/**
	 * Built with the no-arg constructor while the activity is created, so it binds to the main
	 * looper and handleMessage runs on the UI thread; what 1 resets the button, what 2 shows the
	 * countdown and keeps the button unclickable.
	 */
	Handler mHandler = new Handler(){
		  public void handleMessage(android.os.Message msg) {
		   switch(msg.what){
		   case 1:
			tv_get_code_sms.setText("重新获取验证码");
			tv_get_code_sms.setClickable(true);
			tv_get_code_sms.setBackgroundColor(Color.parseColor("#0dffffff"));
		    break;
		   case 2:
			tv_get_code_sms.setText(allTime+"S后可重新获取验证码");
			tv_get_code_sms.setClickable(false);
			break;
		   }
		  }
	};
	private void checkSms(){
		// Attaches MyCookieStore.cookieStore to the shared client before sending, so this request
		// carries the cookies held in that store; the other two requests use new HttpUtils
		// instances without it.
		DaldevikHttpUtils.mHttp.configCookieStore(MyCookieStore.cookieStore);
		 RequestParams params=new RequestParams();
		 String strUrl="https://app.example/app/app/user/validatemsgcode.do";
		 params.addBodyParameter("phone", phone);
		 params.addBodyParameter("code", et_code_sms.getText().toString().trim());
		 DaldevikHttpUtils.mHttp.send(HttpRequest.HttpMethod.POST, strUrl, params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				 try {
					JSONObject object=new JSONObject(response.result);
					String result=object.getString("result");
					if("Y".equals(result)){
						doRegister2();
					}else{
						ToastMaster.popTextToast(RegisterActivity2.this, "验证码错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure here only shows a toast and, unlike the other two requests,
				// leaves the countdown alone.
				ToastMaster.popTextToast(RegisterActivity2.this, "数据异常");
				
			}
			 
		 });
	}
}
