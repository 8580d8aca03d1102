/*
 * Change-password screen. initView binds three fields and keeps the submit button disabled until
 * the confirm field matches the new one. On click it runs inputRe and ValidateUtil.isSecret before
 * getData. getData posts the old password and the confirmed new one through a DaldevikTask and
 * reacts to the JSON reply: result Y closes the screen, and any other result shows the server's
 * msg. stopConnectionService stops four IM services by class, and launch starts the activity.
 */
package cn.daldevik.latte.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.im.service.IMChatService;
import cn.daldevik.latte.im.service.IMContactService;
import cn.daldevik.latte.im.service.IMSystemMsgService;
import cn.daldevik.latte.im.service.ReConnectService;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

@NavigationConfig(titleId=R.string.setting_uppassword)
/**
 * 修改密码
 *
 */
public class UpdatePasActivity extends BaseActivity {
    private EditText et_yuanpas;
    private EditText et_newpas;
    private EditText et_newpastwo;
    private Button bt_next;
    private TextView tv_pwdyz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_updatepas);
        initView();
    }

    public void initView() {
        et_yuanpas = (EditText) findViewById(R.id.dt_yuanpas);
        et_newpas = (EditText) findViewById(R.id.dt_newpas);
        et_newpastwo = (EditText) findViewById(R.id.dt_newpastwo);
        bt_next = (Button) findViewById(R.id.bt_next);
        tv_pwdyz = (TextView) findViewById(R.id.tv_pwdyz);
        // Only edits to the confirm field re-run this comparison. The trimmed new and confirm
        // values must be equal for the warning to clear and the button to become clickable.
        // Example: new abc with confirm ab gives the warning and a disabled button, and typing c
        // clears both.
        et_newpastwo.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newpas = et_newpas.getText().toString().trim();
                String newpastwo = et_newpastwo.getText().toString().trim();
                if (newpas.equals(newpastwo)) {
                    tv_pwdyz.setText("");
                    // The background shows the state: the selector drawable while enabled, bt_bg1
                    // while disabled.
                    bt_next.setBackgroundResource(R.drawable.gz_btn_selector);
                    bt_next.setClickable(true);
                } else {
                    tv_pwdyz.setText("确认密码与新密码不一致");
                    bt_next.setBackgroundResource(R.drawable.bt_bg1);
                    bt_next.setClickable(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click sends the request only when inputRe passes and ValidateUtil.isSecret accepts
                // the confirm field. The trimmed confirm value is sent as the new password.
                if (inputRe() && ValidateUtil.isSecret(et_newpastwo)) {
                    getData(et_yuanpas.getText().toString().trim(), et_newpastwo.getText().toString().trim());
                }
            }
        });
        // Comes after setOnClickListener because registering a click listener makes a view
        // clickable. Reversing the two would leave the button enabled before any match.
        bt_next.setClickable(false);
    }

    /**
     * 验证信息
     */
    public boolean inputRe() {
        // Checks run in order and stop at the first failure, so only one toast appears. Old, new
        // and confirm must each be non-blank per StringUtil.isNullWithTrim, then new must equal
        // confirm. Returns true only when every check passes.
        boolean z = false;
        String oldpas = et_yuanpas.getText().toString().trim();
        String newpas = et_newpas.getText().toString().trim();
        String newpastwo = et_newpastwo.getText().toString().trim();
        if (StringUtil.isNullWithTrim(oldpas)) {
            ToastMaster.popTextToast(this, R.string.input_pas_no);
        } else if (StringUtil.isNullWithTrim(newpas)) {
            ToastMaster.popTextToast(this, R.string.input_pas_no);
        } else if (StringUtil.isNullWithTrim(newpastwo)) {
            ToastMaster.popTextToast(this, R.string.input_pas_no);
        } else if (!newpas.equals(newpastwo)) {
            ToastMaster.popTextToast(this, R.string.input_pas_yizhi);
        } else {
            z = true;
        }
        return z;
    }

    public void getData(String oldpas, final String newpas) {
        // Each parameter is a two-element name/value pair, and the list is handed to execute. The
        // server fields are oldPassword and password.
        List<String[]> parameters = new ArrayList<String[]>(2);
        parameters.add(new String[] { "oldPassword", oldpas });
        parameters.add(new String[] { "password", newpas });
        new DaldevikTask(this, "https://app.musicclass.example/app/app/user/mergepassword.do", true) {

            // Shows the generic update error when the task reports no result.
            @Override
            public void doNOResult() {
                ToastMaster.popTextToast(UpdatePasActivity.this, R.string.update_pas_err);
            }

            @Override
            public void CorrectResult(Object response) {
                HttpResponseWrapper result = (HttpResponseWrapper) response;
                // A blank body, a blank result field or a parse exception ends here with no toast,
                // leaving the screen open.
                if (!StringUtil.isNullWithTrim(result.getContent())) {
                    JsonUtil util = new JsonUtil(result.getContent());
                    Log.d("sso", result.getContent());
                    try {
                        String re = util.getString("result");
                        if (!StringUtil.isNullWithTrim(re)) {
                            // Only the exact string Y counts as success. Any other value shows the
                            // server-supplied msg text.
                            if ("Y".equals(re)) {
                                ToastMaster.popTextToast(UpdatePasActivity.this,
                                        R.string.update_pas_success);
                                UpdatePasActivity.this.finish();
                            } else {
                                String msg = util.getString("msg");
                                ToastMaster.popTextToast(UpdatePasActivity.this, msg);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }.execute(parameters);

    }

    /**
     * Stops the contact, chat, reconnect and system-message services by explicit intent. Stopping
     * one that is not running has no effect.
     */
    private void stopConnectionService() {
        Intent server = new Intent(getApplicationContext(), IMContactService.class);
        stopService(server);
        Intent chatServer = new Intent(getApplicationContext(), IMChatService.class);
        stopService(chatServer);
        Intent reConnectService = new Intent(getApplicationContext(), ReConnectService.class);
        stopService(reConnectService);
        Intent imSystemMsgService = new Intent(getApplicationContext(), IMSystemMsgService.class);
        stopService(imSystemMsgService);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, UpdatePasActivity.class);
        context.startActivity(intent);
    }

}
