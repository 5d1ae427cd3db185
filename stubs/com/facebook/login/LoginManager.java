// Stand-in for the Facebook Android SDK's LoginManager (the real SDK is not served here).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Keeps the permissions asked and the registered callback. It answers only when a test calls
 * answerSuccess / answerCancel / answerError, or hands a result for REQUEST_CODE to the
 * CallbackManager (RESULT_OK succeeds with the current AccessToken, if a test set one).
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public FacebookCallback<LoginResult> callback;
    public Collection<String> permissions;
    public Activity loginActivity;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        if (callbackManager != null) {
            callbackManager.callbacks.put(REQUEST_CODE, new CallbackManager.Callback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    if (resultCode == Activity.RESULT_CANCELED)
                        answerCancel();
                    else if (resultCode == Activity.RESULT_OK && token != null)
                        answerSuccess(new LoginResult(token));
                    else
                        answerError(new FacebookException("login result code " + resultCode));
                }
            });
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Opens no login screen, unlike the SDK, which starts its login activity.
        this.loginActivity = activity;
        this.permissions = permissions;
    }

    public void logOut() {
        // Clears only the token; the SDK also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void answerSuccess(LoginResult result) {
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
