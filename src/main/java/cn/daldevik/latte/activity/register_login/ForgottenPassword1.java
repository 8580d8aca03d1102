/*
 * First step of password recovery. The user enters a phone number, and the client checks its
 * format before posting it to the phone-validation endpoint. When the server answers result "Y",
 * it opens ForgottenPassword2 with the trimmed number in the "phone" extra. Any other answer turns
 * the next button into a disabled notice, and the next edit of the field restores it. A clickable
 * support number under the form opens the dialer. The activity stores itself in a static field so
 * the second step can finish it once the reset succeeds.
 */
package cn.daldevik.latte.activity.register_login;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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

@NavigationConfig(titleId = R.string.loasspwd)
public class ForgottenPassword1 extends BaseActivity implements View.OnClickListener{

	private Button bt_next;
	/**
	 * Set in onCreate; ForgottenPassword2 calls finish on it after a successful reset, so it only
	 * holds a value once this screen has been created.
	 */
	public static ForgottenPassword1 instance;
	private EditText et_phone;
	private TextView tv_call;
	private ImageButton ib_clear_user;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.losspw1);
		instance = this;
		bt_next = (Button) findViewById(R.id.bt_next);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_call = (TextView) findViewById(R.id.tv_call);
		ib_clear_user = (ImageButton) findViewById(R.id.ib_clear_user);
		ib_clear_user.setOnClickListener(this);
		SpannableString sp = new SpannableString("如果您未绑定登录手机, 请致电0000-12345678找回密码");
		this.phone = "0000-12345678";
		// Indices 15 to 28 (end exclusive) cover exactly the 13-character number in the sentence
		// above; changing the sentence or the number means recomputing both bounds and the phone
		// field.
		sp.setSpan(new URLSpanNoUnderline(), 15, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_call.setText(sp);
		// Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
		tv_call.setMovementMethod(LinkMovementMethod.getInstance());
        et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (StringUtil.empty(s.toString())) {
					ib_clear_user.setVisibility(View.INVISIBLE);
				} else {
					ib_clear_user.setVisibility(View.VISIBLE);
				}
				// Each edit restores the label, style and clickability, undoing the disabled state
				// set when the server reports the number as unregistered.
				bt_next.setText("下一步, 验证手机号");
				bt_next.setBackgroundResource(R.drawable.gz_btn_selector);
				bt_next.setClickable(true);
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
			// The request goes out only when the field passes the mobile-number check.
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
				Toast.makeText(ForgottenPassword1.this, "网络错误, 请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				try {
					JSONObject obj = new JSONObject(result);
					// getString throws JSONException when "result" is missing, which lands in the
					// catch below and shows the network-error toast.
					String isOk = obj.getString("result");
					// Here "Y" means the number is registered, so recovery can continue;
					// RegisterActivity1 reads the same answer the other way round.
					if ("Y".equals(isOk)) {
						Intent intent = new Intent(ForgottenPassword1.this,ForgottenPassword2.class);
						Bundle bd = new Bundle();
						bd.putString("phone", et_phone.getText().toString().trim());
						intent.putExtras(bd);
						startActivity(intent);
					} else {
						bt_next.setText("此号码没有被注册");
						bt_next.setBackgroundResource(R.drawable.bt_bg1);
						bt_next.setClickable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ForgottenPassword1.this, "网络错误, 请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	
	}
	// Clickable, non-underlined span that opens the dialer with the support number
	private class URLSpanNoUnderline extends ClickableSpan{

		public URLSpanNoUnderline() {
			super();
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			// Skipping super leaves out the link colour and underline that ClickableSpan would
			// apply, so the paint gets only the fixed colour below.
			ds.setUnderlineText(false);
			ds.setColor(Color.parseColor("#03CFAA"));
		}
		@Override
		public void onClick(View widget) {
			// ACTION_DIAL only fills in the dialer and does not place the call; phone comes from
			// the enclosing activity.
			Intent intent=new Intent("android.intent.action.DIAL",Uri.parse("tel:" + phone));
			startActivity(intent);
		}
		
	}
}
