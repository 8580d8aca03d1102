// Stand-in for the Tencent QQ open SDK (not served by any registry here): the signed-in QQ user's
// profile. No QQ account signs in here, so the request is answered with an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.notInstalled(listener);
    }
}
