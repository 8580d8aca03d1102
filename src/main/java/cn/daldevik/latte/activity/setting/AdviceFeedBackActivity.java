/*
 * Feedback screen: initFeedBack makes this activity the send button's listener and keeps the text
 * field, and onClick checks the typed text. Empty text raises a toast and keeps the screen open.
 * Anything else shows a completion toast and finishes the activity.
 */
package cn.daldevik.latte.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.daldevik.latte.R;

/**
 * 意见反馈
 *
 */
public class AdviceFeedBackActivity extends Activity implements View.OnClickListener {
    private Button btnmessage;// 发消息按钮
    private EditText advice;// 意见反馈(发的消息)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advicefeedback);
        initFeedBack();
    }

    /**
     * Must run after setContentView in onCreate, since both lookups search that layout.
     */
    private void initFeedBack() {
        btnmessage = (Button) findViewById(R.id.btn_setting_send);
        btnmessage.setOnClickListener(this);
        advice = (EditText) findViewById(R.id.et_setting_advicefeedback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_setting_send:
            // The text is not trimmed, so only a completely empty field is rejected below. A field
            // holding only spaces passes.
            String feedback = advice.getText().toString();
            if (feedback.equals(null) || feedback.equals("")) {
                Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "发送完成", Toast.LENGTH_LONG).show();
                this.finish();
            }
            break;
        default:
            break;
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, AdviceFeedBackActivity.class);
        context.startActivity(intent);
    }
}
