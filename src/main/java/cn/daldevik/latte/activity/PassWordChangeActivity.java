/*
 * Changes a password on a screen that reuses the second registration layout. The phone and code
 * arrive as intent extras written by launch, and the two inputs are relabelled as new and repeated
 * password. The submit button runs inputRe and a match check, then changePW posts phone, first
 * field, second field and code. On a "Y" result this screen closes together with any
 * RegisterActivity still held in minstance; other results keep it open with a failure toast.
 */
package cn.daldevik.latte.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
public class PassWordChangeActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_register;
	private TextView tv_newpassword;
	private TextView tv_repassword;
	private EditText et_nicheng;
	private EditText et_password;
	private String tel;// 手机号
	private String yzm;// 验证码

	/**
	 * Extra keys shared by launch and onCreate; changing one side alone makes tel or yzm arrive as
	 * null.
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
		tv_newpassword = (TextView) findViewById(R.id.tv_newpassword);
		// The layout's own labels are replaced here, so the field named et_nicheng holds the new
		// password and et_password holds its repetition.
		tv_newpassword.setText("新密码");
		tv_repassword = (TextView) findViewById(R.id.tv_repassword);
		tv_repassword.setText("重复密码");
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setText("提交");
		btn_register.setOnClickListener(this);

	}

	/**
	 * 修改密码
	 */
	public void changePW(String tel, String nickname, String password, String yzm) {
		List<String[]> parameters = new ArrayList<String[]>(4);
		parameters.add(new String[] { "phone", tel });
		parameters.add(new String[] { "nickName", nickname });
		parameters.add(new String[] { "password", password });
		parameters.add(new String[] { "code", yzm });
		new DaldevikTask(this,
				"https://app.example/app/app/user/mergepassword.do", true) {

			public void doNOResult() {
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				// Logs the raw response body under the "sso" tag before it is parsed.
				Log.d("sso", "momo:" + result.getContent());
				// only a "Y" answer closes the screens; a refusal says so and keeps this one
				try {
					if (!"Y".equals(new JsonUtil(result.getContent()).getString("result"))) {
						ToastMaster.popTextToast(getApplicationContext(), "密码设置失败");
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastMaster.popTextToast(getApplicationContext(), "密码设置失败");
					return;
				}
				if (RegisterActivity.minstance != null) RegisterActivity.minstance.finish();
				finish();
			}

		}.execute(new List[] { parameters });
	}

	/**
	 * The caller supplies the phone and code; they travel only as extras, so a recreated activity
	 * reads them again from its intent.
	 */
	public static void launch(Context context, String tel, String yzm) {
		Intent intent = new Intent(context, PassWordChangeActivity.class);
		intent.putExtra(RG_TEL, tel);
		intent.putExtra(RG_YZM, yzm);

		context.startActivity(intent);
	}

	/**
	 * 判断密码等是否正确
	 */
	public boolean inputRe() {
		// Returns false without any message when either field, or the stored phone or code, is
		// blank, so a click then does nothing visible.
		String nicheng = et_nicheng.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (StringUtil.isNullWithTrim(nicheng)) {
			return false;
		}

		if (StringUtil.isNullWithTrim(password)) {
			return false;
		}
		if (StringUtil.isNullWithTrim(tel)) {
			return false;
		}
		if (StringUtil.isNullWithTrim(yzm)) {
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
			if (inputRe()) {
				// Both values are trimmed, so "abc " and "abc" count as the same password; a
				// mismatch shows a toast and sends nothing.
				if ("".equals(nicheng) || !nicheng.equals(password)) {
					Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The first field's text goes out as the nickName parameter and the second as
					// password; the two are equal at this point.
					changePW(tel, nicheng, password, yzm);
				}
			}

			break;
		}
	}

}
