/*
 * Offers an app update and installs the downloaded package. updataDialog shows a prompt whose
 * update button starts down_apk, and the download callbacks drive a shared progress dialog.
 * isSignedLikeSelf then checks that the file has this app's package name and signing certificates
 * before the system installer opens. The dialog lives in a static field, so onStart must create it
 * before onLoading, onSuccess or onFailure use it.
 */
package cn.daldevik.latte.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Log;

import cn.daldevik.latte.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdataUtils {

	/**
	 * Set by showProgressDialog; each call replaces the reference the callbacks use.
	 */
	static ProgressDialog m_pDialog;
	/**
	 * flag 1 offers only the update button, flag 0 adds a button that just closes the dialog, and
	 * any other value shows nothing. Neither dialog can be dismissed with back.
	 */
	public static void updataDialog(final Context context, String description,
			final String version_self, final String url, int flag) {

		if (flag == 1) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("发条君跪求亲更新！").setMessage(description).setCancelable(false)/*不可用back取消*/
					.setPositiveButton("赏脸更新",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									down_apk(url, context, version_self);
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (flag == 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("发条君跪求亲更新！")
					.setMessage(description)
					.setCancelable(false)
					.setPositiveButton("赏脸更新",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									down_apk(url, context, version_self);

								}
							})
					.setNegativeButton("一边凉快",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		}
	}

	/**
	 * The target path /sdcard/daldevik_ plus version_self plus .apk is rebuilt in each callback.
	 * Every copy must stay identical for the check and the install to find the file.
	 */
	private static void down_apk(final String url, final Context context,
			final String version_self) {
		HttpUtils http = new HttpUtils();
		Log.e("star", "updata url : " + url);
		http.download(url, "/sdcard/daldevik_"+version_self+".apk", true, true,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						ToastMaster.popTextToast(context.getApplicationContext(), "开始下载" + url);
						showProgressDialog("新版本", context);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Sizes are cast to int for the bar, so values past Integer.MAX_VALUE
						// would wrap.
						m_pDialog.setMax((int) total);

						m_pDialog.setProgress((int) current);

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						
                        // The file is installed only if its package name and certificates match
                        // this app; otherwise the dialog closes with a check-failed toast.
                        if (!isSignedLikeSelf(context, "/sdcard/daldevik_"+version_self+".apk")) {
                        	m_pDialog.dismiss();
                        	ToastMaster.popTextToast(context.getApplicationContext(), "安装包校验失败");
                        	return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);   
                        // The package-archive MIME type makes the system hand the file to its
                        // installer.
                        intent.setDataAndType(Uri.fromFile(new File("/sdcard/daldevik_"+version_self+".apk")), "application/vnd.android.package-archive");   
                        context.startActivity(intent);
                        m_pDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure message containing both downloaded and completely is treated
						// as the file already being complete at the target path. It then goes
						// through the same check and install. Any other failure closes the dialog
						// with a download-failed toast.
						if (msg != null && msg.contains("downloaded") && msg.contains("completely"))
						{
							m_pDialog.setProgress(m_pDialog.getMax());
							if (!isSignedLikeSelf(context, "/sdcard/daldevik_"+version_self+".apk")) {
								m_pDialog.dismiss();
								ToastMaster.popTextToast(context.getApplicationContext(), "安装包校验失败");
								return;
							}
							   Intent intent = new Intent(Intent.ACTION_VIEW);   
		                        intent.setDataAndType(Uri.fromFile(new File("/sdcard/daldevik_"+version_self+".apk")), "application/vnd.android.package-archive");   
		                        context.startActivity(intent);
		                        m_pDialog.dismiss();
						} else {
							m_pDialog.dismiss();
							ToastMaster.popTextToast(context.getApplicationContext(), "下载失败");
						}
					}
				});
	}
	/**
	 * Returns false when the archive cannot be read, has no signatures or names another package,
	 * or when this app's own info is not found. Comparing sets ignores order but needs exactly the
	 * same signers on both sides, so an extra or missing certificate fails.
	 */
	private static boolean isSignedLikeSelf(Context context, String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo self = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| self.signatures == null || !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(self.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Indeterminate is off so the bar reflects the max and progress set in onLoading. The dialog
	 * closes with back but not by touching outside it.
	 */
	public static void showProgressDialog(String name,Context context) {

		m_pDialog = new ProgressDialog(context);
		m_pDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		m_pDialog.setProgressDrawable(context.getResources().getDrawable(
				R.drawable.progress_diy));
		m_pDialog.setMessage(name+"下载中....");
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(true);
		m_pDialog.setCanceledOnTouchOutside(false);
		m_pDialog.show();

	}

}
