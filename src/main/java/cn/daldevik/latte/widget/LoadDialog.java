/*
 * Shows a loading dialog with an optional tip line. The static show methods keep at most one
 * instance, held in a static field. show does nothing when the context is a finishing Activity or
 * a dialog is already showing. dismiss hides that instance and clears the field so the next show
 * builds a new one. When canNotCancel is set, the dialog consumes Back and shows a toast instead
 * of closing.
 */
package cn.daldevik.latte.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.latte.R;

/**
 * 自定义的Dialog
 *
 */
public class LoadDialog extends Dialog {
	
	/**
	 * Holds the dialog made by show until dismiss clears it, and its Context with it.
	 */
	private static LoadDialog loadDialog;


	private boolean canNotCancel;//是否可以退回

	private String tipMsg;//返回是提示
	
	
	/**
	 * @param context
	 */
	public LoadDialog(Context context, boolean canNotCancel,String tipMsg) {
		this(context, canNotCancel, null, tipMsg);
	}
	
	/**
	 * 
	 * @param context
	 * @param canNotCancel
	 * @param loadTip
	 * @param tipMsg
	 */
	public LoadDialog(Context context, boolean canNotCancel,String loadTip, String tipMsg) {
		super(context);
		this.canNotCancel = canNotCancel;
		// A null tipMsg gets the default text, so a blocked Back press shows a toast. Passing ""
		// turns the toast off.
		this.tipMsg = tipMsg != null ? tipMsg : "该操作不能返回！";
		getContext().setTheme(android.R.style.Theme_InputMethod);
		setContentView(R.layout.layout_dialog_loading);
		//有传入值，则设置dialog的提示msg
		if(!TextUtils.isEmpty(loadTip)){
			TextView txDialogTip = ((TextView)findViewById(R.id.txLoadingDialogTip));
			txDialogTip.setText(loadTip);
		}
		//设置window属性
        Window window = getWindow();
        WindowManager.LayoutParams a = window.getAttributes();     
        // Assigning flags replaces every earlier window flag with dim-behind alone. The dim amount
        // 0.5 half-darkens the screen, and verticalMargin 0.2 shifts the window by 20% of the
        // screen height.
        a.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;     
        a.dimAmount = 0.5f;
        a.verticalMargin = 0.2f;
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// 如果不能返回，则点击返回键，弹出toast提示
		if (keyCode == KeyEvent.KEYCODE_BACK && canNotCancel) {
			result = true;
			if (!TextUtils.isEmpty(tipMsg)) {
				Toast.makeText(getContext(), tipMsg, Toast.LENGTH_SHORT).show();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;	
	}
	
	/**
	 * 显示加载对话框,在Context下调用
	 */
	public static void show(Context context){
		LoadDialog.show(context, null, false);
	}
	
	/**
	 * 显示加载对话框,在Context下调用
	 */
	public static void show(Context context, String message){
		LoadDialog.show(context, message, false);
	}
	
	
	public static void show(Context context, String message,
			boolean canNotCancel) {
		LoadDialog.show(context, null, message, canNotCancel);
	}

	/**
	 * 显示加载对话框,在Context下调用
	 */
	public static void show(Context context, String loadTip, String message,
			boolean canNotCancel) {
		// Builds a new dialog only if the context is not a finishing Activity and no dialog is
		// showing. A second call while one is visible is ignored, including its new message.
		if (!(((context instanceof Activity) && ((Activity) context)
				.isFinishing()) || (loadDialog != null && loadDialog
				.isShowing()))) {
			loadDialog = new LoadDialog(context, canNotCancel, loadTip, message);
			loadDialog.show();
		}
	}
	
	/**
	 * 关闭加载对话框
	 */
	public static void dismiss(Context context){
		// Closes whichever dialog show created, whatever context is passed.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}


}
