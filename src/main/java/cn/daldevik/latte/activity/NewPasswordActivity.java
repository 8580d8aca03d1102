/*
 * Sets a new password once the phone number and SMS code are known. Those values come from launch
 * or from the incoming intent. The submit button checks that both password fields are filled and
 * identical, then doSubmit sends phone, password and code to the server. A "Y" result closes this
 * screen and any ForgottenPassword instance still held in minstance; any other answer leaves the
 * user here with a failure toast.
 */
package cn.daldevik.latte.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class NewPasswordActivity extends BaseActivity {

    private EditText et_newpassword;
    private EditText et_repassword;
    private Button btn_submit;
    /**
     * Static, so every instance shares the phone and code and they outlive any one instance.
     * launch writes them before the activity exists, and an intent without a "tel" extra keeps
     * whatever was stored last, starting from empty strings.
     */
    private static String tel = "";
    private static String ms_code = "";
    private String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        Intent intent = getIntent();
        // Overwrites only when the "tel" extra exists; ms_code is read under the same test, so an
        // intent carrying "tel" but no "ms_code" sets it to null.
        if (intent.hasExtra("tel")) {
            tel = intent.getStringExtra("tel");
            ms_code = intent.getStringExtra("ms_code");
        }
        this.initView();
    }

    private void initView() {
        et_newpassword = (EditText) findViewById(R.id.et_newpassword);
        et_repassword = (EditText) findViewById(R.id.et_repassword);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String password1 = et_newpassword.getText().toString();
                String password2 = et_repassword.getText().toString();
                // The fields are not trimmed, so a password made only of spaces passes this check
                // and is sent as typed.
                if ("".equals(password1) || "".equals(password2)) {
                    ToastMaster.popTextToast(getApplicationContext(), "密码不能为空");
                    return;
                }
                if (password1.equals(password2)) {
                    doSubmit(password1);
                } else {
                    ToastMaster.popTextToast(getApplicationContext(), "两次密码不一致");
                }
            }

        });
    }

    protected void doSubmit(String password1) {
        List<String[]> parameters = new ArrayList<String[]>();
        parameters.add(new String[] { "phone", tel });
        parameters.add(new String[] { "password", password1 });
        parameters.add(new String[] { "code", ms_code });
        new DaldevikTask(this,
                "https://app.example/app/app/user/getbackpassword.do", true) {

            public void doNOResult() {
            }

            @Override
            public void CorrectResult(Object obj) {
                HttpResponseWrapper result = (HttpResponseWrapper) obj;

                // A blank response body shows nothing at all. Only a body that parses with result
                // "Y" counts as success; any other result or a JSON error shows the same failure
                // toast.
                if (!StringUtil.isNullWithTrim(result.getContent())) {
                    JsonUtil util = new JsonUtil(result.getContent());
                    try {
                        String re = util.getString("result");

                        if (!StringUtil.isNullWithTrim(re) && "Y".equals(re)) {
                            msg = util.getString("msg");
                            ToastMaster.popTextToast(getApplicationContext(),
                                    "新密码设置成功,重新登录");
                            // Finishing the stored ForgottenPassword instance as well keeps
                            // neither reset screen on the back stack; the null check covers the
                            // case where that screen is already gone.
                            if (ForgottenPassword.minstance != null) ForgottenPassword.minstance.finish();
                            finish();
                        } else {
                            ToastMaster.popTextToast(getApplicationContext(), "密码设置失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastMaster.popTextToast(getApplicationContext(), "密码设置失败");
                    }
                }
            }

        }.execute(new List[] { parameters });

    }

    public static void launch(Context context, String phone, String smscode) {
        Intent intent = new Intent(context, NewPasswordActivity.class);
        // Writes the static fields before starting, so the values are in place even before
        // onCreate reads the extras.
        tel = phone;
        ms_code = smscode;
        intent.putExtra("tel", phone);
        intent.putExtra("ms_code", smscode);

        context.startActivity(intent);
    }

}
