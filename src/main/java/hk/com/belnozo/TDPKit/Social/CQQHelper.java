/*
 * Wraps the Tencent SDK for QQ sharing and login on behalf of the host activity. initialize
 * creates one static Tencent object that the share, login and result methods need. Share builds a
 * Bundle from a string map and hands it to ShareToQQ, which posts the SDK call to the UI thread
 * with the shared qqShareListener. That listener reports one "qqshare" notification per share and
 * deletes any temporary image copy. Login goes through loginListener, which clears the activity's
 * SSO type and then either broadcasts an error or calls initOpenidAndToken to store the token and
 * broadcast it. The host must forward activity results to onActivityResult so the SDK can deliver
 * its callbacks.
 */
package hk.com.belnozo.TDPKit.Social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.AegisUtility;
import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class CQQHelper
{
    private static final String TAG = "TDPKit_CQQHelper";

    private TDPResidentActivity mActivity = null;

    public CQQHelper(TDPResidentActivity parentActivity)
    {
        mActivity = parentActivity;
    }

    /**
     * Creates the Tencent object only once; because mTencent is static, a later call with another
     * AppId keeps the first instance.
     */
    public boolean initialize(String AppId)
    {
        if (mActivity == null)
        {
            return false;
        }
        if (mTencent == null)
        {
            mTencent = Tencent.createInstance(AppId, mActivity);
        }
        return true;
    }

    /**
     * With a non-empty url, a link share is built: "qq" needs a non-empty title, and "qqZone" also
     * needs a title and passes its preview image as a list. Without a url, an image-only share is
     * built, which is valid only for "qq". Returns false when the map does not meet these rules,
     * for example "qq" with a url but no title.
     */
    public boolean Share(Map<String, String> params)
    {
        String strSocial = null;
        String strTitle = null;
        String strDesc = null;
        String strPreviewImg = null;
        String strImg = null;
        String strUrl = null;

        if (params.containsKey("social"))
        {
            strSocial = params.get("social");
        }
        if (params.containsKey("title"))
        {
            strTitle = params.get("title");
        }
        if (params.containsKey("desc"))
        {
            strDesc = params.get("desc");
        }
        if (params.containsKey("previewImg"))
        {
            strPreviewImg = params.get("previewImg");
        }
        if (params.containsKey("img"))
        {
            strImg = params.get("img");
        }
        if (params.containsKey("url"))
        {
            strUrl = params.get("url");
        }
        Bundle shareBundle = new Bundle();

        // Set only by a branch that has everything it needs; strTempImgFile holds a copied image
        // that must be deleted on every exit path.
        boolean bValidParam = false;
        String strTempImgFile = null;
        if ((strUrl != null) && !strUrl.isEmpty())
        {
            if (strSocial.equals("qq"))
            {
                shareBundle.putString("targetUrl", strUrl);
                if ((strTitle != null) && !strTitle.isEmpty())
                {
                    shareBundle.putString("title", strTitle);
                    shareBundle.putInt("req_type", 1);
                    if ((strDesc != null) && !strDesc.isEmpty())
                    {
                        shareBundle.putString("summary", strDesc);
                    }
                    if ((strPreviewImg != null) && !strPreviewImg.isEmpty())
                    {
                        shareBundle.putString("imageUrl", strPreviewImg);
                    }

                    if (strSocial.equals("qq"))
                    {
                        shareBundle.putInt("cflag", 2);
                        bValidParam = true;
                    }
                    else if (strSocial.equals("qqZone"))
                    {
                        shareBundle.putInt("cflag", 1);
                        bValidParam = true;
                    }

                }
            }
            else if (strSocial.equals("qqZone"))
            {
                // The image list may be empty when no previewImg is given; the share is still
                // valid.
                shareBundle.putInt("req_type", 1);
                if ((strTitle != null) && !strTitle.isEmpty() &&
                        (strUrl != null) && !strUrl.isEmpty())
                {
                    shareBundle.putString("title", strTitle);
                    if ((strDesc != null) && !strDesc.isEmpty())
                    {
                        shareBundle.putString("summary", strDesc);
                    }
                    shareBundle.putString("targetUrl", strUrl);

                    ArrayList<String> imageUrls = new ArrayList<String>();
                    if ((strPreviewImg != null) && !strPreviewImg.isEmpty())
                    {
                        imageUrls.add(strPreviewImg);
                    }
                    shareBundle.putStringArrayList("imageUrl", imageUrls);
                    bValidParam = true;
                }
            }
        }
        else
        {
            // Image-only share. The image itself is optional here, so "qq" with no url and no img
            // still counts as valid.
            shareBundle.putInt("req_type", 5);
            if ((strImg != null) && !strImg.isEmpty())
            {
                // local image path
                String strAppInternalDir = AegisUtility.GetAppDir(mActivity);
                // An image under the app's own directory is copied into the external pictures
                // directory under a random UUID file name. That copy belongs to this helper until
                // the listener or a failure path deletes it.
                if (strImg.startsWith(strAppInternalDir))
                {//from internal storage
                    //copy to Environment.DIRECTORY_PICTURES
                    strTempImgFile = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + UUID.randomUUID().toString();
                    TDPResidentActivity.copyFile(strImg, strTempImgFile);
                    shareBundle.putString("imageLocalUrl", strTempImgFile);
                }
                else
                {
                    shareBundle.putString("imageLocalUrl", strImg);
                }
            }
            // Only "qq" marks this branch valid, so "qqZone" without a url returns false.
            if (strSocial.equals("qq"))
            {
                shareBundle.putInt("cflag", 2);
                bValidParam = true;
            }
        }

        // On failure, the temporary copy is deleted here because no listener will ever clean it
        // up.
        if (!bValidParam || (mActivity == null) || mActivity.GetQQHelper() == null)
        {
            if (strTempImgFile != null) new File(strTempImgFile).delete();
            return false;
        }
        // Goes through the activity's helper, which may be a different instance; ownership of the
        // temporary file passes to that call.
        return mActivity.GetQQHelper().ShareToQQ(strSocial, shareBundle, strTempImgFile);
    }

    /**
     * Returns true as soon as the SDK call is posted to the UI thread, not when sharing ends. A
     * type of "qqZone" goes to shareToQzone, and any other type goes to shareToQQ.
     */
    public boolean ShareToQQ(final String type, final Bundle shareBundle, final String strNeedRemoveTempFilePath)
    {
        if ((mActivity == null) || (mTencent == null))
        {
            if (strNeedRemoveTempFilePath != null) new File(strNeedRemoveTempFilePath).delete();
            return false;
        }
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if ((strNeedRemoveTempFilePath != null) && !strNeedRemoveTempFilePath.isEmpty())
                {
                    // Any file still pending from an earlier share is deleted before the new path
                    // is recorded.
                    qqShareListener.BackupNeedRemoveFilePath(strNeedRemoveTempFilePath);
                }
                // Set before the SDK call so that whichever callback arrives first is allowed to
                // notify.
                qqShareListener.bListening = true;
                if (type.equals("qqZone"))
                {
                    mTencent.shareToQzone(mActivity, shareBundle, qqShareListener);
                }
                else
                {
                    mTencent.shareToQQ(mActivity, shareBundle, qqShareListener);
                }
            }
        });
        return true;
    }

    /**
     * Reports result "unknown" with errCode "0" for a share that is still pending; sends nothing
     * if no share is pending. Because sendResult clears bListening, only the first of this call or
     * an SDK callback produces a notification.
     */
    public void sendResult()
    {
        if (qqShareListener != null)
        {
            qqShareListener.sendResult("onResume", "unknown", "0", "unknown");
        }
    }

    /**
     * One listener serves every share from this helper, so it tracks only one pending share and
     * one pending temporary file at a time.
     */
    final QQShareUiListener qqShareListener = new QQShareUiListener();
    private class QQShareUiListener implements IUiListener
    {
        /**
         * True between the start of a share and its first reported result; it guards against
         * duplicate notifications.
         */
        public boolean bListening = false;
        private String strNeedRemoveFilePath = "";
        public void BackupNeedRemoveFilePath(String filepath)
        {
            cleanup();
            strNeedRemoveFilePath = filepath;
        }
        /**
         * Resets the path to "" after deleting, so a second call does nothing.
         */
        public void cleanup()
        {
            if ((strNeedRemoveFilePath != null) && !strNeedRemoveFilePath.isEmpty())
            {
                try
                {
                    AegisLog.d(TAG, "qqShareListener cleanup :" + strNeedRemoveFilePath);
                    File file = new File(strNeedRemoveFilePath);
                    file.delete();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                strNeedRemoveFilePath = "";
            }
        }
        /**
         * Sends the notification, then deletes the temporary file and stops listening, in that
         * order, so that later callbacks for the same share are dropped.
         */
        public void sendResult(String debugInfo, String result, String errCode, String errDesc)
        {
            if (bListening)
            {
                AegisLog.d(TAG, "qqShareListener::sendResult::" + debugInfo);
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "qqshare");
                params.put("result", result);
                params.put("errCode", errCode);
                params.put("errMsg", errDesc);
                mActivity.sendNotificaiton(params);
                cleanup();
                bListening = false;
            }
        }
        @Override
        public void onCancel()
        {
            String debugInfo = "onCancel";
            // A cancel is reported as result "error" with errCode "0" and errMsg "onCancel", not
            // as a separate result.
            sendResult(debugInfo, "error", "0", "onCancel");
        }

        @Override
        public void onComplete(Object response)
        {
            String debugInfo = "onComplete :" + response.toString();
            // Success carries empty errCode and errMsg values.
            sendResult(debugInfo, "success", "", "");
        }

        @Override
        public void onError(UiError e)
        {
            String debugInfo = "onError :" + e.errorMessage + "errCode:" + e.errorCode;
            sendResult(debugInfo, "error", String.valueOf(e.errorCode), e.errorMessage);
        }

    }

    /**
     * Static, so it is shared by all helper instances and reachable from the static
     * initOpenidAndToken.
     */
    public static Tencent mTencent = null; // QQ Access Object
    /**
     * Login callback: on completion it passes the SDK's JSON to initOpenidAndToken using the
     * application context.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            initOpenidAndToken(mActivity.getApplicationContext(), values);
        }
    };

    /**
     * Every callback clears the activity's SSO type first. Errors and cancels are broadcast as
     * "login" failures, and success is passed to the doComplete hook, which does nothing by
     * default.
     */
    private class BaseUiListener implements IUiListener
    {
        protected void doComplete(JSONObject values) {}

        @Override
        public void onError(UiError e)
        {
            mActivity.SetDoingSSOType("");
            String errorDesc = "onError";
            // Falls back to the text "onError" when the SDK gives no message.
            if (e.errorMessage != null)
            {
                errorDesc = e.errorMessage;
            }
            mActivity.GetSSOHelper().sendSSOBroadcast("qq", "login", errorDesc);
        }

        @Override
        public void onCancel()
        {
            mActivity.SetDoingSSOType("");
            mActivity.GetSSOHelper().sendSSOBroadcast("qq", "login", "onCancel");
        }

        @Override
        public void onComplete(Object response)
        {
            mActivity.SetDoingSSOType("");
            doComplete((JSONObject)response);
        }
    };

    /**
     * Always returns true; the outcome arrives as an SSO broadcast. Without a Tencent object, an
     * "error" broadcast is sent right away.
     */
    public boolean qq_login()
    {
        if (mTencent != null)
        {
            mActivity.SetDoingSSOType("qq");
            mTencent.login(mActivity, "all", loginListener);
        }
        else
        {
            mActivity.GetSSOHelper().sendSSOBroadcast("qq", "login", "error");
        }
        return true;
    }
    /**
     * Broadcasts "OK" for logout even when no Tencent object exists.
     */
    public boolean qq_logout()
    {
        if ((mTencent != null) && (mActivity != null))
        {
            mTencent.logout(mActivity);
        }
        mActivity.GetSSOHelper().sendSSOBroadcast("qq", "logout", "OK");

        return true;
    }

    /**
     * Needs access_token, expires_in and openid to be present and non-empty; otherwise one "error"
     * broadcast is sent. A missing key or a non-numeric expires_in throws, and the catch below
     * turns that into the error broadcast. In the non-numeric case the token and openid have
     * already been stored on mTencent.
     */
    public static void initOpenidAndToken(Context context, JSONObject jsonObject)
    {
        boolean bSend = false;
        try
        {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId))
            {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                // Turns the relative lifetime into absolute epoch seconds: at 1000 s with
                // expires_in "7200", the result is 8200.
                long nExpiredDateInSeconds = System.currentTimeMillis()/1000;
                nExpiredDateInSeconds += Integer.valueOf(expires);

                // setPackage limits the broadcast to receivers in this app's own package.
                Intent msgIntent = new Intent("hk.com.belnozo.TDPKit.SSO");
                msgIntent.setPackage(context.getPackageName());
                msgIntent.putExtra("serviceType", "qq");
                msgIntent.putExtra("action", "login");
                msgIntent.putExtra("accessToken", token);
                msgIntent.putExtra("expires_in", String.valueOf(nExpiredDateInSeconds));
                msgIntent.putExtra("openId", openId);
                msgIntent.putExtra("errorDesc", "OK");
                context.sendBroadcast(msgIntent);

                bSend = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (!bSend)
        {
            Intent msgIntent = new Intent("hk.com.belnozo.TDPKit.SSO");
            msgIntent.setPackage(context.getPackageName());
            msgIntent.putExtra("serviceType", "qq");
            msgIntent.putExtra("action", "login");
            msgIntent.putExtra("errorDesc", "error");
            context.sendBroadcast(msgIntent);
        }
    }

    /**
     * Returns true only when a Tencent object exists and the SDK handled the result itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if ((mTencent != null) && mTencent.onActivityResult(requestCode, resultCode, intent))
        {
            return true;
        }
        return false;
    }
    public boolean isSupportSSOLogin()
    {
        if ((mActivity != null) && (mTencent != null) && mTencent.isSupportSSOLogin(mActivity))
        {
            return true;
        }
        return false;
    }
}
