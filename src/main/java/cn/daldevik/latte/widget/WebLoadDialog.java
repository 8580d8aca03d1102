/*
 * Shows a transparent loading dialog with no title and keeps it in one static field. While it is
 * showing, further show calls open nothing new, and dismiss can close it from any caller.
 */
package cn.daldevik.latte.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import cn.daldevik.latte.R;

/**
 * 网页加载对话框, shown while a web page loads. At most one is shown at a time through the static
 * show/dismiss pair.
 */
public class WebLoadDialog extends Dialog {

	private static WebLoadDialog loadDialog;

	public WebLoadDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView is called, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_web_loading);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public static void show(Context context) {
		// Does nothing if the activity is finishing, since its window cannot host the dialog, or
		// if a dialog is already showing.
		if ((context instanceof Activity && ((Activity) context).isFinishing())
				|| (loadDialog != null && loadDialog.isShowing())) {
			return;
		}
		loadDialog = new WebLoadDialog(context);
		loadDialog.show();
	}

	public static void dismiss(Context context) {
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
		// The field is cleared even when nothing was showing, so the next show builds a new
		// dialog.
		loadDialog = null;
	}
}
