// Stand-in for the Facebook Android SDK's ShareDialog (the real SDK is not served here).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Keeps the content it was shown; answers only when a test calls answerSuccess / answerCancel /
 * answerError, or hands a result for REQUEST_CODE to the CallbackManager.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    /** The dialog made last. */
    public static ShareDialog last;

    public final Activity activity;
    public FacebookCallback<Sharer.Result> callback;
    public Object content;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        last = this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.callbacks.put(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED)
                    answerCancel();
                else if (resultCode == Activity.RESULT_OK)
                    answerSuccess(new Sharer.Result());
                else
                    answerError(new FacebookException("share result code " + resultCode));
            }
        });
    }

    public void show(Object content) {
        this.content = content;
    }

    public void answerSuccess(Sharer.Result result) {
        if (callback != null)
            callback.onSuccess(result);
    }

    public void answerCancel() {
        if (callback != null)
            callback.onCancel();
    }

    public void answerError(FacebookException error) {
        if (callback != null)
            callback.onError(error);
    }
}
