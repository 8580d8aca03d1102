package cn.daldevik.latte.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.AppConfig;
import cn.daldevik.latte.widget.FTApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 微信登录回调: WeChat opens this activity with its answer to the sign-in LoginActivity asked for.
 * With an auth code it gets the user's WeChat token and profile, keeps them in FTApplication and
 * tells LoginActivity ("WXLogin_OK"), which then signs in with them. Otherwise it only says why.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/** WeChat's open API: an auth code gives a token, the token gives the user's profile. */
	private static final String WX_API = "https://api.weixin.qq.com/sns/";
	/** The app's WeChat secret (a placeholder, like AppConfig.WX_appid). */
	private static final String WX_SECRET = "00000000000000000000000000000000";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, AppConfig.WX_appid, false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
			getUserInfo(((SendAuth.Resp) resp).code);
		} else {
			ToastMaster.popTextToast(this, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "微信登录已取消" : "微信登录失败");
			finish();
		}
	}

	private void getUserInfo(final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					JSONObject token = getJson(WX_API + "oauth2/access_token?appid=" + AppConfig.WX_appid + "&secret="
							+ WX_SECRET + "&code=" + code + "&grant_type=authorization_code");
					String accessToken = token.getString("access_token");
					JSONObject user = getJson(WX_API + "userinfo?access_token=" + accessToken + "&openid="
							+ token.getString("openid"));
					FTApplication.accessToken = accessToken;
					FTApplication.wx_opid = user.getString("openid");
					FTApplication.unionid = user.optString("unionid");
					FTApplication.nickname = user.getString("nickname");
					FTApplication.iconUrl = user.optString("headimgurl");
					sendBroadcast(new Intent("WXLogin_OK"));
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean done = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!done) {
							ToastMaster.popTextToast(WXEntryActivity.this, "微信登录失败");
						}
						finish();
					}
				});
			}
		}).start();
	}

	private static JSONObject getJson(String url) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
