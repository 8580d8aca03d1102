// Stand-in for the Tencent QQ open SDK (not served by any registry here). A sign-in and share
// service is not rebuilt: there is no QQ client on this host, so every request is answered, on the
// main thread, with an error, never with a real account. A refused share is logged (tag "Tencent")
// with the message it was given.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /** The error code the SDK gives when no QQ client is installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public QQToken getQQToken() {
        return token;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
        return ERROR_QQ_NOT_INSTALLED;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i("Tencent", "shareToQQ refused, no QQ client: " + params);
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i("Tencent", "shareToQzone refused, no QQ client: " + params);
        notInstalled(listener);
    }

    /** Results come back through the listener at once, so there is never one to pick up here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Answers listener on the main thread: no QQ client is installed. */
    public static void notInstalled(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ client not installed"));
            }
        });
    }
}
