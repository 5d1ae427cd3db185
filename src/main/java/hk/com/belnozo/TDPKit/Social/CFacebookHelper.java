/*
 * Connects the resident activity to the Facebook SDK for sharing links, photos and videos, for
 * sending media to Messenger, and for login, logout and login checks. initialize must run before
 * the other methods: it sets up the SDK, the callback manager and the share dialog, and until then
 * the dialog-based shares return false. The activity must also forward onActivityResult here, so
 * the SDK can pass dialog and login outcomes to the registered callbacks. Share and login results
 * return to the activity as string maps through sendNotificaiton, and login cancel or error,
 * logout and login checks go through the SSO helper. Messenger shares get no direct result, so a
 * flag makes the next onResume report an "unknown" outcome.
 */
package hk.com.belnozo.TDPKit.Social;

import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CFacebookHelper {
    private static final String TAG = "TDPKit_CFacebookHelper";
    /**
     * Request code used when launching a Messenger share; onActivityResult passes every code to
     * the callback manager regardless.
     */
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
    private TDPResidentActivity mActivity;

    /**
     * Null until initialize runs, and while null onActivityResult returns false.
     */
    private CallbackManager fbCallbackManager = null;
    private ShareDialog shareDialog = null;

    /**
     * Turns each share-dialog outcome into one "facebookShare" notification: errCode is "0" for
     * cancel and error and empty for success, and errMsg carries the error text.
     */
    private FacebookCallback<Sharer.Result> shareCallback =
            new FacebookCallback<Sharer.Result>() {
                @Override
                public void onCancel() {
                    AegisLog.d(TAG, "FacebookCallback::onCancel");
                    sendResult("onCancel", "error", "0", "onCancel");
                }

                @Override
                public void onError(FacebookException error) {
                    AegisLog.d(TAG, "FacebookCallback::onError: " + error.toString());
                    AegisLog.d(TAG, "FacebookCallback::onError: " + error.getMessage());
                    sendResult("onError", "error", "0", error.toString());
                }

                @Override
                public void onSuccess(Sharer.Result result) {
                    AegisLog.d(TAG, "FacebookCallback::onSuccess!");
                    sendResult("onSuccess", "success", "", "");
                }

                public void sendResult(String info, String result, String errCode, String errMsg) {
                    AegisLog.d(TAG, "FacebookCallback::sendResult::" + info);
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("type", "facebookShare");
                    parameters.put("result", result);
                    parameters.put("errCode", errCode);
                    parameters.put("errMsg", errMsg);
                    mActivity.sendNotificaiton(parameters);
                }
            };

    /**
     * Set when a Messenger share is launched and cleared by the next onResume, so each launch gets
     * exactly one report.
     */
    private boolean m_bSharingToFacebookMessenger = false;

    public CFacebookHelper(TDPResidentActivity activity) {
        mActivity = activity;
    }

    public void initialize() {
        // The SDK is initialised before the callback manager and dialog are created, and the
        // dialog is bound to the manager so forwarded results reach shareCallback.
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        fbCallbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(mActivity);
        shareDialog.registerCallback(fbCallbackManager, shareCallback);
    }

    /**
     * Messenger returns no result to this class, so the notification reports only that the user
     * came back, with every field "unknown".
     */
    public void onResume() {
        if (m_bSharingToFacebookMessenger) {
            m_bSharingToFacebookMessenger = false;
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("type", "facebookMessengerShare");
            parameters.put("result", "unknown");
            parameters.put("errCode", "unknown");
            parameters.put("errMsg", "unknown");
            mActivity.sendNotificaiton(parameters);
        }
    }

    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // True only when the manager exists and consumed the result.
        return (fbCallbackManager != null && fbCallbackManager.onActivityResult(requestCode, resultCode, data));
    }

    public boolean shareWebpage(String strTitle, String strDesc, String strImg, String strUrl) {
        Uri urlImg = null;
        if (strImg != null)
        {
            if (strImg.startsWith("http"))
                urlImg = Uri.parse(strImg);
            else
                urlImg = Uri.fromFile(new File(strImg));
        }
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(strTitle)
                .setContentDescription(strDesc)
                .setContentUrl(Uri.parse(strUrl))
                .setImageUrl(urlImg)
                .build();

        // True means only that the dialog was shown; whether the user shared arrives later through
        // shareCallback.
        if (shareDialog != null) {
            shareDialog.show(content);
            return true;
        } else {
            return false;
        }
    }

    public boolean shareImage(String strTitle, String strImg) {
        Uri urlImg = null;
        // strImg must be non-null here, unlike in shareWebpage, since startsWith is called on it
        // directly.
        if (strImg.startsWith("http"))
            urlImg = Uri.parse(strImg);
        else
            urlImg = Uri.fromFile(new File(strImg));
        SharePhoto photo = new SharePhoto.Builder()
                .setCaption(strTitle)
                .setImageUrl(urlImg)
                .build();
        ArrayList<SharePhoto> photos = new ArrayList<>();
        photos.add(photo);
        SharePhotoContent content = new SharePhotoContent.Builder()
                .setPhotos(photos)
                .build();

        if (shareDialog != null) {
            shareDialog.show(content);
            return true;
        } else {
            return false;
        }
    }

    public boolean shareVideo(String strTitle, String strDesc, String strImg, String strVideoUrl) {
        Uri urlVideo = null;
        // The video path is required and follows the same "http"-or-file rule; the preview image
        // may be null.
        if (strVideoUrl.startsWith("http"))
            urlVideo = Uri.parse(strVideoUrl);
        else
            urlVideo = Uri.fromFile(new File(strVideoUrl));
        Uri urlImg = null;
        if (strImg != null)
        {
            if (strImg.startsWith("http"))
                urlImg = Uri.parse(strImg);
            else
                urlImg = Uri.fromFile(new File(strImg));
        }
        // The video URI is passed as the local URL even when it came from an "http" string.
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(urlVideo)
                .build();
        SharePhoto photo = new SharePhoto.Builder()
                .setImageUrl(urlImg)
                .build();
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setContentTitle(strTitle)
                .setContentDescription(strDesc)
                .setPreviewPhoto(photo)
                .setVideo(video)
                .build();

        if (shareDialog != null) {
            shareDialog.show(content);
            return true;
        } else {
            return false;
        }
    }

    public boolean shareImageToFacebookMessenger(String strImg) {
        Uri urlImg = null;
        if (strImg.startsWith("http"))
            urlImg = Uri.parse(strImg);
        else
            urlImg = Uri.fromFile(new File(strImg));
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(urlImg, "image/jpeg")
                        .build();
        MessengerUtils.shareToMessenger(
                mActivity,
                REQUEST_CODE_SHARE_TO_MESSENGER,
                shareToMessengerParams);
        // The flag is set after launching, and false is returned even on a successful launch; the
        // outcome comes only through onResume.
        m_bSharingToFacebookMessenger = true;
        return false;
    }

    public boolean shareVideoToFacebookMessenger(String strVideoUrl) {
        Uri urlVideo = null;
        if (strVideoUrl.startsWith("http"))
            urlVideo = Uri.parse(strVideoUrl);
        else
            urlVideo = Uri.fromFile(new File(strVideoUrl));
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(urlVideo, "video/mp4")
                        .build();
        MessengerUtils.shareToMessenger(
                mActivity,
                REQUEST_CODE_SHARE_TO_MESSENGER,
                shareToMessengerParams);
        m_bSharingToFacebookMessenger = true;
        return false;
    }

    public boolean facebook_login() {
        AegisLog.d(TAG, "facebook login started");
        LoginManager loginMgr = LoginManager.getInstance();
        // Each call registers a new login callback on the shared LoginManager before asking for
        // the "public_profile" permission; the true return means only that login started.
        loginMgr.registerCallback(fbCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AegisLog.d(TAG, "facebook login, onSuccess");
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("type", "sso");
                        parameters.put("serviceType", "facebook");
                        parameters.put("action", "login");
                        parameters.put("accessToken", loginResult.getAccessToken().getToken());
                        // expires_in is the expiry instant in Unix seconds, not a duration: an
                        // expiry of 1700000000000 ms gives "1700000000". The key is left out when
                        // the token has no expiry.
                        if (loginResult.getAccessToken().getExpires() != null)
                            parameters.put("expires_in", String.valueOf(loginResult.getAccessToken().getExpires().getTime() / 1000));
                        parameters.put("openId", loginResult.getAccessToken().getUserId());
                        parameters.put("errorDesc", "OK");
                        mActivity.sendNotificaiton(parameters);
                    }

                    @Override
                    public void onCancel() {
                        AegisLog.d(TAG, "facebook login, onCancel");
                        // Cancel and error take the SSO helper path rather than a parameter map,
                        // so they carry no token fields.
                        mActivity.GetSSOHelper().sendSSONotification("facebook", "login", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        AegisLog.d(TAG, "facebook login, onError");
                        mActivity.GetSSOHelper().sendSSONotification("facebook", "login", "onError");
                    }
                });
        loginMgr.logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
        return true;
    }

    public boolean facebook_logout() {
        AegisLog.d(TAG, "facebook logout");

        // Sends a Graph DELETE to /me/permissions/ for the current token, then logs out locally
        // and broadcasts "OK" in onCompleted without checking the response, so the broadcast
        // follows a failed request too.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions/",
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        LoginManager.getInstance().logOut();
                        mActivity.GetSSOHelper().sendSSOBroadcast("facebook", "logout", "OK");
                    }
                }
        ).executeAsync();

        return true;
    }

    public boolean facebook_checklogin() {
        AegisLog.d(TAG, "facebook checklogin");

        // Checks only that the SDK holds a current token object, not whether that token is still
        // valid on the server.
        if (AccessToken.getCurrentAccessToken() != null)
            mActivity.GetSSOHelper().sendSSOBroadcast("facebook", "check-login", "OK");
        else
            mActivity.GetSSOHelper().sendSSOBroadcast("facebook", "check-login", "NotLogin");

        return true;
    }
}
