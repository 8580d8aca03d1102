package cn.daldevik.latte.activity.register_login;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.FTApplication;

import org.json.JSONObject;

/**
 * QQ登录: the answer to the QQ user-info request made after a QQ sign-in. It keeps the user's
 * nickname and picture in FTApplication and tells LoginActivity ("QQLogin"), which then signs in
 * with them; a failed or cancelled request only says so.
 */
public class BaseUIListener implements IUiListener {
	private Context mContext;
	private String mScope;

	public BaseUIListener(Context context, String scope) {
		mContext = context;
		mScope = scope;
	}

	@Override
	public void onComplete(Object response) {
		JSONObject json = (JSONObject) response;
		FTApplication.nickname = json.optString("nickname");
		// The larger QQ picture when there is one.
		FTApplication.iconUrl = json.optString("figureurl_qq_2", json.optString("figureurl_qq_1"));
		mContext.sendBroadcast(new Intent("QQLogin"));
	}

	@Override
	public void onError(UiError e) {
		Log.d("BaseUIListener", mScope + ": " + e.errorCode + " " + e.errorMessage);
		ToastMaster.popTextToast(mContext, "QQ登录失败：" + e.errorMessage);
	}

	@Override
	public void onCancel() {
		ToastMaster.popTextToast(mContext, "QQ登录已取消");
	}
}
