// Stand-in for the Tencent QQ SDK's IUiListener (the real SDK is not served here).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
