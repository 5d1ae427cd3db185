// Stand-in for the Facebook Android SDK's FacebookCallback (the real SDK is not served here).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
