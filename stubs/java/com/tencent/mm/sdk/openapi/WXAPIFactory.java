// Stand-in for the WeChat SDK (not served by any registry here). A sign-in and share service is not
// rebuilt: no WeChat client is installed on this host, so it says so, and refuses every request; a
// refused share is logged (tag "WXAPI") with its scene and message.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendMessageToWX.Req) {
                    WXMediaMessage m = ((SendMessageToWX.Req) req).message;
                    Log.i("WXAPI", "sendReq refused, no WeChat client: scene=" + ((SendMessageToWX.Req) req).scene
                            + " url=" + ((WXWebpageObject) m.mediaObject).webpageUrl + " title=" + m.title
                            + " description=" + m.description + " thumb=" + (m.thumbData == null ? 0 : m.thumbData.length));
                }
                return false;
            }

            /** No WeChat client sends anything here, so no intent carries a request or answer. */
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
