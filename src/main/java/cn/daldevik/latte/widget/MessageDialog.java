/*
 * Builds a two-button confirm dialog in its constructor, so setMessage and setBtn2ClickListener
 * can be called right after construction and before show; the listener is read at click time, so
 * setting it later still takes effect.
 */
package cn.daldevik.latte.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.daldevik.latte.R;

/**
 * 提示对话框: a message with 取消 (btn1) and 确定 (btn2). Either button closes it; 确定 first runs
 * the listener set with setBtn2ClickListener.
 */
public class MessageDialog extends Dialog {

	private TextView mMessage;
	private View.OnClickListener mBtn2Listener;

	public MessageDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_dialog);
		mMessage = (TextView) findViewById(R.id.tv_content);
		findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs, and with no listener set 确定 acts
				// like 取消.
				dismiss();
				if (mBtn2Listener != null) {
					mBtn2Listener.onClick(v);
				}
			}
		});
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setBtn2ClickListener(View.OnClickListener l) {
		mBtn2Listener = l;
	}
}
