/*
 * First step of registration. The user enters a phone number, and the client checks its format
 * before posting it to the phone-validation endpoint. A "Y" answer means the number is already
 * registered, so the next button is disabled and a notice is shown. Any other answer opens
 * RegisterActivity2 with the trimmed number in the "phone" extra. Editing the field re-enables the
 * button and restores the hint. Two clickable spans in the agreement line open the service
 * agreement and disclaimer URLs.
 */
package cn.daldevik.latte.activity.register_login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ValidateUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

@NavigationConfig(titleId = R.string.register)
public class RegisterActivity1 extends BaseActivity implements View.OnClickListener {

	private Button bt_next;
	/**
	 * Holds the most recently created instance; nothing here clears it.
	 */
	public static RegisterActivity1 instance;
	private EditText et_phone;
	private ImageButton ib_clear_user;
	private TextView tv_show;
	private TextView tv_description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1);
		instance = this;
		bt_next = (Button) findViewById(R.id.bt_next);
		et_phone = (EditText) findViewById(R.id.et_phone);
		ib_clear_user = (ImageButton) findViewById(R.id.ib_clear_user);
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_description = (TextView) findViewById(R.id.tv_description);
		SpannableString sp = new SpannableString("注册即表示我同意本示例平台《服务协议》 《网站免责声明》");
		// Ranges 13 to 19 and 20 to 28 (end exclusive) cover the two bracketed titles and skip the
		// space at index 19; they must be recomputed if the sentence changes.
		sp.setSpan(new URLSpanNoUnderline("http://www.service.example/html/agreement_2.html"), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new URLSpanNoUnderline("http://www.service.example/html/agreement_1.html"), 20, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_description.setText(sp);
		// This is needed so that taps on the spans reach URLSpan.onClick.
		tv_description.setMovementMethod(LinkMovementMethod.getInstance());
		ib_clear_user.setOnClickListener(this);
		
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (StringUtil.empty(s.toString())) {
					ib_clear_user.setVisibility(View.INVISIBLE);
				} else {
					ib_clear_user.setVisibility(View.VISIBLE);
				}
				// Each edit undoes the disabled button and the message set after an
				// already-registered answer.
				bt_next.setBackgroundResource(R.drawable.gz_btn_selector);
				bt_next.setClickable(true);
				tv_show.setText("手机号将作为您的登陆号");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_clear_user:
			et_phone.setText("");
			break;
		case R.id.bt_next:
			if (ValidateUtil.isMobileNumber(et_phone)) {
				doRegister1();
			}
			break;
		}
	}

	private void doRegister1() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", et_phone.getText().toString().trim());
		http.send(HttpRequest.HttpMethod.POST, "https://app.service.example/app/app/user/validatephone.do", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Network errors appear in the hint line rather than a toast, and the button stays
				// usable.
				tv_show.setText("网络异常，请稍后重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				try {
					JSONObject obj = new JSONObject(result);
					String isOk = obj.getString("result");
					// This is the opposite reading from ForgottenPassword1: "Y" means the number
					// is taken, so registration stops here.
					if ("Y".equals(isOk)) {
						tv_show.setText("此号码已经被注册");
						bt_next.setClickable(false);
						bt_next.setBackgroundResource(R.drawable.bt_bg1);
					} else {
						Intent intent = new Intent(RegisterActivity1.this,RegisterActivity2.class);
						Bundle bd = new Bundle();
						bd.putString("phone", et_phone.getText().toString().trim());
						intent.putExtras(bd);
						startActivity(intent);
					}
				} catch (JSONException e) {
					// A malformed body or a missing "result" is only logged, and the screen does
					// not change.
					e.printStackTrace();
				}
			}
		});
	
	}
	/**
	 * Keeps URLSpan's click behaviour, which opens the URL, and changes only how the link is
	 * drawn.
	 */
	class URLSpanNoUnderline extends URLSpan{

		public URLSpanNoUnderline(String url) {
			super(url);
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			// super applies the link colour and underline first, and the two lines after it
			// override both.
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(Color.parseColor("#03CFAA"));
		}
		
	}
}
