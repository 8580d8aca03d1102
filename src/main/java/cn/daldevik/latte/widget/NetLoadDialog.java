/*
 * Shows a full-height loading dialog with a spinning image and no dimming. The static show methods
 * keep at most one instance in a static field. show does nothing when the context is a finishing
 * Activity or a dialog is already showing, and dismiss clears the field. The spin starts each time
 * the window gains focus. When canNotCancel is set, Back is consumed and tipMsg is shown as a
 * toast if present.
 */
package cn.daldevik.latte.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import cn.daldevik.latte.R;

/**
 * 自定义的Dialog
 * 
 */
public class NetLoadDialog extends Dialog {

	/**
	 * Holds the dialog made by show until dismiss clears it.
	 */
	private static NetLoadDialog loadDialog;

	private ImageView ivLoading;

	private boolean canNotCancel;// 是否可以退回

	private String tipMsg;// 返回是提示

	/*
	 * 加载动画
	 */
	private Animation loadAnimation;

	/**
	 * @param context
	 */
	public NetLoadDialog(Context context, boolean canNotCancel, String tipMsg) {
		this(context, canNotCancel, null, tipMsg);
	}

	/**
	 * 
	 * @param context
	 * @param canNotCancel
	 * @param loadTip
	 * @param tipMsg
	 */
	public NetLoadDialog(Context context, boolean canNotCancel, String loadTip,
			String tipMsg) {
		super(context);
		this.canNotCancel = canNotCancel;
		// Kept as given: a null or empty tipMsg means a blocked Back press shows no toast.
		this.tipMsg = tipMsg;
		getContext().setTheme(android.R.style.Theme_InputMethod);
		setContentView(R.layout.net_loading_dialog);
		ivLoading = (ImageView)findViewById(R.id.iv_loading);
		// 设置window属性
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialog_fade_in_out);
		WindowManager.LayoutParams a = window.getAttributes();
		a.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// The dim flag is set, but an amount of 0.0 leaves the screen behind undarkened.
		a.dimAmount = 0.0f;
		a.verticalMargin = 0.2f;
		// Wraps its content's width and fills the screen's height.
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Each focus gain reloads R.anim.set_rode and restarts it from the start. The linear
		// interpolator keeps the spin at a constant speed.
		if (hasFocus) {
			/*
			 * 加载旋转动画
			 */
			loadAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.set_rode);
			LinearInterpolator lin = new LinearInterpolator();
			loadAnimation.setInterpolator(lin);
			ivLoading.startAnimation(loadAnimation);

		}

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
	public static void show(Context context) {
		NetLoadDialog.show(context, null, false);
	}

	/**
	 * 显示加载对话框,在Context下调用
	 */
	public static void show(Context context, String message) {
		NetLoadDialog.show(context, message, false);
	}

	/**
	 * 显示加载对话框,在Context下调用
	 */
	public static void show(Context context, String message,
			boolean canNotCancel) {
		NetLoadDialog.show(context, null, message, canNotCancel);
	}

	/**
	 * 显示加载对话框,在Context下调用
	 */
	public static void show(Context context, String loadTip, String message,
			boolean canNotCancel) {
		// Builds a new dialog only if the context is not a finishing Activity and none is showing.
		// A call while one is visible is ignored.
		if (!(((context instanceof Activity) && ((Activity) context)
				.isFinishing()) || (loadDialog != null && loadDialog
				.isShowing()))) {
			loadDialog = new NetLoadDialog(context, canNotCancel, loadTip, message);
			loadDialog.show();
		}
	}

	/**
	 * 关闭加载对话框
	 */
	public static void dismiss(Context context) {
		// Closes whichever dialog show created, whatever context is passed.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

}
