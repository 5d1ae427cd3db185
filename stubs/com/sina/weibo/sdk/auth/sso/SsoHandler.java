// Stand-in for the Sina Weibo SDK's SsoHandler (the real SDK is not served here).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/** No Weibo app here: authorize only keeps the listener, which a test answers through. */
public class SsoHandler {
    /** The handler made last. */
    public static SsoHandler last;

    public final AuthInfo authInfo;
    public WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
        last = this;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
    }

    /** Hands nothing on: no Weibo activity ever answers here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
