/*
 * Shares content from an Activity to WeChat, QQ and Qzone, and opens the bottom share dialog.
 * getInstance must run first: it stores the caller's context in a static field and creates the QQ
 * API object, and both are replaced on every call and read by the other methods. The dialog, QQ
 * and Qzone paths all cast that context to Activity. WeChat shares build a web page message and
 * download its thumbnail on a new thread. Qzone shares also run on a new thread, and QQ and Qzone
 * results come back through BaseUiListener, which shows a toast only on success.
 */
package cn.daldevik.latte.activity.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.daldevik.latte.R;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.AppConfig;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * 分享功能工具类
 */
public class ShareUtils {

	/**
	 * Created lazily in getInstance and never reset afterwards.
	 */
	private static ShareUtils	instance;
	/**
	 * 分享窗口
	 */
	private ShareDialog mShareDialog;
	/**
	 * 上下文
	 */
	private static Context mContext;

	/**
	 * QQ API 接口
	 */
	private static Tencent mTencent;

	private ShareUtils() {
	}

	/**
	 * Returns the same instance on each call, but a later caller's context replaces the earlier
	 * one for every method, including the toast of a share callback that is still pending.
	 */
	public static ShareUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ShareUtils();
		}
		mContext = context;
		// 实例化要分享到的平台
		mTencent = Tencent.createInstance(AppConfig.QQ_appid, context.getApplicationContext());
		return instance;
	}

	/**
	 * Opens the dialog with empty strings for every text field and no image array.
	 */
	public void createDialog() {
		createDialog("", "", "", "", null);
	}

	/**
	 * 创建分享Dialog
	 * @param shareTitle 分享标题
	 * @param shareTargetUrl 分享URL,例如QQ
	 * @param shareSummary 分享内容
	 * @param shareImageUrl 分享图片链接,例如QQ
	 * @param shareImageUrls 要分享的图片组
	 */
	public void createDialog(String shareTitle, String shareTargetUrl, String shareSummary, String shareImageUrl, String[] shareImageUrls) {
		// A new dialog is created on each call, and getShareDialog returns the latest one.
		mShareDialog = new ShareDialog(mContext);
		mShareDialog.shareInfo(shareTitle, shareTargetUrl, shareSummary, shareImageUrl, shareImageUrls);
		mShareDialog.setCanceledOnTouchOutside(true);
		Window window = mShareDialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // dialog显示在底部
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		mShareDialog.show();
		// The cast requires the stored context to be an Activity. The size is set after show():
		// the full display width and a quarter of its height, so a 1080x1920 display gives a
		// 1080x480 dialog.
		WindowManager wm = ((Activity) mContext).getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = mShareDialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 宽度
		lp.height = display.getHeight() / 4; // 高度
		mShareDialog.getWindow().setAttributes(lp);
		
	}

	public ShareDialog getShareDialog() {
		return mShareDialog;
	}

	/**
	 * 微信分享
	 */
	public void wechatShare(final int flag, final String targetUrl, String title, String content, final String imageUrl) {
		// The WeChat API object is created and registered with the app id on every call.
		final IWXAPI api = WXAPIFactory.createWXAPI(mContext, AppConfig.WX_appid);
		api.registerApp(AppConfig.WX_appid);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = targetUrl;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		// The image is fetched and the message sent on a newly started thread. If an IOException
		// is thrown or the stream cannot be decoded, the message is sent without a thumbnail.
		new Thread(new Runnable() {
			@Override
			public void run() {
		Bitmap mbitmap = null;
		try {
			URL imageurl = new URL(imageUrl);
			URLConnection conn = imageurl.openConnection();
			conn.connect();
			InputStream in = conn.getInputStream();
			mbitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The scaled copy becomes the thumbnail. createScaledBitmap can return the source itself
		// when no resize is needed, so the download is recycled only when a different bitmap came
		// back.
		if (mbitmap != null) {
			Bitmap thumbBmp = thumbImageSizeCal(mbitmap);
			if (thumbBmp != mbitmap) {
				mbitmap.recycle();
			}
			if (thumbBmp != null) {
				msg.setThumbImage(thumbBmp);
			}
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id. A flag of 0 sends to a
		// chat session, and any other value sends to the timeline.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
			}
		}).start();
	}

	/**
	 * 微信大小控制：按比例缩小，直到按每像素4字节估算不超过450KB
	 */
	private Bitmap thumbImageSizeCal(final Bitmap srcBitmap) {
		// The width shrinks in steps of 10 and the height keeps the aspect ratio, until the
		// 4-bytes-per-pixel estimate is at most 450 KB or the width is no more than 10. Example:
		// 1000x800 starts at 3125 KB. At 380x304 it is still 451.25 KB, so the loop stops at
		// 370x296, about 427.8 KB.
		int bmapWidth = srcBitmap.getWidth();
		int bmapHeight = srcBitmap.getHeight();
		double tempWidth = bmapWidth;
		double tempHeight = bmapHeight;
		double bitSize = bmapWidth * bmapHeight * 4 / 1024.000;
		while (true) {
			if (bitSize > 450.0 && tempWidth > 10) {
				tempWidth -= 10;
				tempHeight = (tempWidth / bmapWidth) * bmapHeight;
				bitSize = tempWidth * tempHeight * 4 / 1024.000;
			} else {
				break;
			}
		}
		// Fractional sizes are truncated by the int casts.
		return Bitmap.createScaledBitmap(srcBitmap, (int) tempWidth, (int) tempHeight, true);
	}

	/**
	 * 腾讯QQ分享
	 * @param shareTitle 分享标题
	 * @param shareSummary 分享内容
	 * @param shareTargetUrl 分享URL
	 * @param shareImageUrl 分享图片链接
	 */
	public void onClickShare_qq(String shareTitle, String shareSummary, String shareTargetUrl, String shareImageUrl, String app_name) {

		// Keys are passed as literal strings, and req_type 1 is the same image-and-text type used
		// for Qzone below.
		final Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", shareTitle);
		bundle.putString("summary", shareSummary);
		// 这条分享消息被好友点击后的跳转URL
		bundle.putString("targetUrl", shareTargetUrl);
		bundle.putString("imageUrl", shareImageUrl);
		bundle.putString("appName", app_name);
		// The cast requires an Activity context, and the result reaches a new BaseUiListener.
		mTencent.shareToQQ((Activity) mContext, bundle, new BaseUiListener());

	}

	/**
	 * 分享到QZone
	 * @param title 分享标题
	 * @param summary 分享内容
	 * @param targetUrl 分享URL
	 * @param imageUrls 分享图片链接组
	 */
	public void shareToQzone(String title, String summary, String targetUrl, String[] imageUrls) {
		// 分享类型：1 为图文，6 为视频
		int current_share_type = 1;

		Bundle params = new Bundle();
		params.putInt("req_type", current_share_type);
		// title, targetUrl and every imageUrls entry must be non-null, because toString() is called
		// on each; the summary may be missing (a dialog opened without content).
		params.putString("title", title.toString());
		params.putString("summary", summary);
		// current_share_type is fixed at 1, so targetUrl is always added.
		if (current_share_type != 6) {
			params.putString("targetUrl", targetUrl.toString());
		}
		ArrayList<String> share_qq_ext_str = new ArrayList<String>();
		// The imageUrls array itself must also be non-null because its length is read. An empty
		// array yields an empty list.
		for (int i = 0; i < imageUrls.length; i++) {
			share_qq_ext_str.add(imageUrls[i].toString());
		}
		params.putStringArrayList("imageUrl", share_qq_ext_str);

		doShareToQzone(params);
	}

	private void doShareToQzone(final Bundle params) {
		// The Qzone call runs on a newly started thread rather than on the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mTencent.shareToQzone((Activity) mContext, params, new BaseUiListener());
			}
		}).start();
	}

	/**
	 * QQ分享回调
	 */
	private class BaseUiListener implements IUiListener {

		/**
		 * The cancel and error callbacks do nothing, so the user gets no message for them.
		 */
		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object obj) {
			// Reads the static context when the callback fires, so it uses whichever context
			// getInstance stored last.
			ToastMaster.popTextToast(mContext.getApplicationContext(), "分享成功");
		}

		@Override
		public void onError(UiError arg0) {
		}
	}
}
