/*
 * Second registration step: takes the phone and SMS code that RegisterActivity passes as intent
 * extras and collects a nickname and password. On submit, doRegister posts all four to the server.
 * A "Y" result finishes this screen and any RegisterActivity still held in minstance; any other
 * result shows a failure toast and keeps the form.
 */
package cn.daldevik.latte.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.daldevik.latte.R;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@NavigationConfig(titleId = R.string.register_title)
public class RegisterTwoActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_register;
	private EditText et_nicheng;
	private EditText et_password;
	private String tel;// 手机号
	private String yzm;// 验证码

	/**
	 * Extra keys written by launch and read in onCreate; they must stay identical on both sides or
	 * tel and yzm arrive as null.
	 */
	private static final String RG_TEL = "rg_tel";
	private static final String RG_YZM = "rg_yzm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registertwo);
		tel = getIntent().getStringExtra(RG_TEL);
		yzm = getIntent().getStringExtra(RG_YZM);
		initView();
	}

	public void initView() {
		et_password = (EditText) findViewById(R.id.et_password);
		et_nicheng = (EditText) findViewById(R.id.et_nicheng);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);

	}

	/**
	 * 注册
	 */
	public void doRegister(String tel, String nickname,String password,String yzm) {
		List<String[]> parameters = new ArrayList<String[]>(4);
		parameters.add(new String[] { "phone", tel });
		parameters.add(new String[] { "nickName", nickname });
		parameters.add(new String[] { "password", password });
		parameters.add(new String[] { "code", yzm });
		new DaldevikTask(this,
				"https://app.example/app/app/user/add.do", true) {

			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				Log.d("sso", "momo:" + result.getContent());
				// only a "Y" answer closes the register screens; a refusal says so and keeps this one
				try {
					// Parsing starts without checking for an empty body, and a JSONException
					// returns without a toast, unlike a refused result.
					if (!"Y".equals(new JsonUtil(result.getContent()).getString("result"))) {
						ToastMaster.popTextToast(getApplicationContext(), "哦哦,注册失败,再来一次");
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// The null check covers a RegisterActivity that is already gone. RegisterActivity
				// finishes itself right after launching this screen, so this reference may already
				// be cleared.
				if (RegisterActivity.minstance != null) RegisterActivity.minstance.finish();
				finish();
			}

		}.execute(new List[] { parameters });
	}

	public static void launch(Context context, String tel, String yzm) {
		Intent intent = new Intent(context, RegisterTwoActivity.class);
		intent.putExtra(RG_TEL, tel);
		intent.putExtra(RG_YZM, yzm);

		context.startActivity(intent);
	}

	/**
	 * 判断密码等是否正确
	 */
	public boolean inputRe() {
		// Any blank field, or a blank phone or code from the intent, makes this return false;
		// onClick then sends nothing and shows nothing.
		String nicheng = et_nicheng.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		
		if (StringUtil.isNullWithTrim(nicheng)) {
			return false;
		}

		if (StringUtil.isNullWithTrim(password)) {
			return false;
		}
		if(StringUtil.isNullWithTrim(tel)){
			return false;
		}
		if(StringUtil.isNullWithTrim(yzm)){
			return false;
		}
		return true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			String nicheng = et_nicheng.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			// No second password is compared here; the nickname and password are sent exactly as
			// typed apart from the trim.
			if (inputRe()) {
				doRegister(tel, nicheng, password, yzm);
			}

			break;
		}
	}

}
