// Stand-in for the Tencent QQ open SDK (not served by any registry here): the app's QQ session. No
// QQ account ever signs in here, so it holds nothing.
package com.tencent.connect.auth;

public class QQToken {
}
