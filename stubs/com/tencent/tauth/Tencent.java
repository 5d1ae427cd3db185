// Stand-in for the Tencent QQ SDK's Tencent (the real SDK is not served here).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * No QQ app here. Keeps the listeners and shares it is handed; a test answers by calling
 * loginListener / shareListener itself.
 */
public class Tencent {
    public final String appId;
    public IUiListener loginListener;
    public String loginScope;
    public IUiListener shareListener;
    public Bundle shareParams;
    public boolean sharedToQzone;
    public String accessToken;
    public String expiresIn;
    public String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Only keeps the scope and listener, unlike the real SDK, which starts a QQ login. Only a test
     * calls the listener.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        loginScope = scope;
        loginListener = listener;
    }

    public void logout(Context context) {
        accessToken = null;
        expiresIn = null;
        openId = null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener, false);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener, true);
    }

    private void share(Bundle params, IUiListener listener, boolean qzone) {
        shareParams = params;
        shareListener = listener;
        sharedToQzone = qzone;
    }

    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** Hands nothing on: no QQ activity ever answers here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return false;
    }
}
