// Stand-in for the Tencent QQ open SDK (not served by any registry here): the app's QQ session. No
// QQ account ever signs in here, so it holds only the app id.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
