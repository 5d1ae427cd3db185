/*
 * Wraps the WeChat open SDK for an activity: login, logout notification, content sharing and an
 * installed-app check. initialize only stores the app id. GetWxApi builds the IWXAPI on first use
 * from that stored id, or else from a "WeChatAppId" entry in the obscured "TDPKitPrefs"
 * preferences, and caches it in m_wxApi for every later call. wechat_login and wechat_logout
 * report their outcomes through the activity's SSO helper. ShareToWeChat turns its string
 * arguments into one SDK message and passes it to sendReq.
 */
package hk.com.belnozo.TDPKit.Social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.AegisUtility;
import hk.com.belnozo.TDPKit.TDPResidentActivity;
import hk.com.belnozo.TDPKit.util.ObscuredSharedPreferences;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public class CWeChatHelper {
    private static final String TAG = "TDPKit_CWeChatHelper";
    /**
     * Edge length in pixels of the square thumbnail the share branches attach. Source images are
     * scaled to exactly 90x90, so their aspect ratio is not kept.
     */
    private static final int THUMB_SIZE = 90;

    private TDPResidentActivity mActivity = null;
    /**
     * Created once and then reused, because nothing here resets it. An app id passed to initialize
     * after the first GetWxApi call does not change this instance.
     */
    private IWXAPI m_wxApi = null;

    /**
     * App id from initialize. While it is null, GetWxApi falls back to the preferences entry.
     */
    private String strAppId = null;

    public CWeChatHelper(TDPResidentActivity act) {
        mActivity = act;
        strAppId = null;
    }

    /**
     * Only records the id and always returns true. No SDK call happens until GetWxApi runs.
     */
    public boolean initialize(String AppId)
    {
        strAppId = AppId;
        return true;
    }

    /**
     * Creates the API with no app id and then registers strAppId, once per instance. Returns true
     * whenever an activity and an app id are present, even if the API already existed. Otherwise
     * it returns false without touching m_wxApi, which leaves GetWxApi free to try its fallback.
     */
    private boolean initializeInternal()
    {
        if(mActivity != null)
        {
            if(strAppId != null)
            {
                if (m_wxApi == null) {
                    AegisLog.d(TAG, "initializeInternal");
                    m_wxApi = WXAPIFactory.createWXAPI(mActivity, null);
                    m_wxApi.registerApp(strAppId);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Starts WeChat authorization with the snsapi_userinfo scope and always returns true. A
     * missing API or a rejected sendReq sends a "wechat"/"login"/"error" SSO notification. An
     * accepted request only marks "wechat" as the SSO type in progress on the activity.
     */
    public boolean wechat_login()
    {
        IWXAPI wxApi = GetWxApi();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "android";
        if(wxApi != null)
        {
            if(wxApi.sendReq(req) == false)
            {
                mActivity.GetSSOHelper().sendSSONotification("wechat", "login", "error");
            }
            else
            {
                mActivity.SetDoingSSOType("wechat");
            }
        }
        else
        {
            mActivity.GetSSOHelper().sendSSONotification("wechat", "login", "error");
        }

        return true;
    }

    /**
     * Makes no SDK call; it only broadcasts a "wechat"/"logout"/"OK" SSO event.
     */
    public boolean wechat_logout()
    {
        mActivity.GetSSOHelper().sendSSOBroadcast("wechat", "logout", "OK");
        return true;
    }

    /**
     * Returns null when no activity exists, or when initialize gave no id and none is stored in
     * preferences.
     */
    public IWXAPI GetWxApi()
    {
        IWXAPI outWxApi = null;

        initializeInternal();

        if(m_wxApi != null)
        {
            // 之前創建過
            outWxApi = m_wxApi;
        }
        else
        {
            if(mActivity != null)
            {
                // Reached only when initialize supplied no id, since initializeInternal would
                // otherwise already have created m_wxApi. Here the stored id is passed straight to
                // the factory.
                ObscuredSharedPreferences applicationPrefs = ObscuredSharedPreferences.getPrefs(mActivity, "TDPKitPrefs", Context.MODE_PRIVATE);
                if(applicationPrefs != null)
                {
                    String strWeChatAppId = applicationPrefs.getString("WeChatAppId", null);
                    if(strWeChatAppId != null)
                    {
                        m_wxApi = WXAPIFactory.createWXAPI(mActivity, strWeChatAppId);
                        outWxApi = m_wxApi;
                    }
                }
            }
        }

        return outWxApi;
    }

    public boolean ShareToWeChat(String scene, String title, String desc, String img, String url, String videoUrl, String customUrl)
    {
        AegisLog.d(TAG, "----ShareToWeChat-------");
        AegisLog.d(TAG, "scene : " + scene);
        AegisLog.d(TAG, "title : " + title);
        AegisLog.d(TAG, "desc : " + desc);
        AegisLog.d(TAG, "img : " + img);
        AegisLog.d(TAG, "url : " + url);
        AegisLog.d(TAG, "videoUrl : " + videoUrl);
        AegisLog.d(TAG, "customUrl : " + customUrl);
        AegisLog.d(TAG, "----ShareToWeChat-------");

        // App-extend message carrying customUrl as extInfo. This branch ignores scene and always
        // targets a chat session.
        if(customUrl.length() > 0)
        {
            WXAppExtendObject appdata = new WXAppExtendObject();
            appdata.extInfo = customUrl;

            WXMediaMessage msg = new WXMediaMessage();
            msg.title = title;
            msg.description = desc;

            if(img.length() > 0)
            {
                // Thumbnail steps repeated in each branch: decode, scale to a THUMB_SIZE square,
                // recycle the full bitmap when scaling returned a new one, then encode the result
                // into thumbData.
                Bitmap bmp = BitmapFactory.decodeFile(img);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                if(thumbBmp != bmp) bmp.recycle();
                msg.thumbData = AegisUtility.bmpToByteArray(thumbBmp, true);
            }

            msg.mediaObject = appdata;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("appdata");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            if(GetWxApi() != null)
            {
                if(GetWxApi().sendReq(req))
                {
                    return true;
                }
            }

            return false;
        }
        else if(videoUrl.length() > 0)
        {
            WXMediaMessage msg = null;
            // Any value starting with "http", which includes "https", is sent as a video link.
            // Anything else is treated as a local file path and shared as a file.
            if(videoUrl.startsWith("http"))
            {
                WXVideoObject video = new WXVideoObject();
                video.videoUrl = videoUrl;

                msg = new WXMediaMessage(video);
            }
            else
            {
                WXFileObject fileObj = new WXFileObject();
                fileObj.filePath = videoUrl;

                msg = new WXMediaMessage(fileObj);
            }
            msg.title = title;
            msg.description = desc;

            if(img.length() > 0)
            {
                Bitmap bmp = BitmapFactory.decodeFile(img);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                if(thumbBmp != bmp) bmp.recycle();
                msg.thumbData = AegisUtility.bmpToByteArray(thumbBmp, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("video");
            req.message = msg;
            // Only the exact string "weChatContact" selects a chat session. Every other scene
            // value, including an empty one, posts to the timeline.
            if(scene.equals("weChatContact"))
            {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            else
            {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            if(GetWxApi() != null)
            {
                if(GetWxApi().sendReq(req))
                {
                    return true;
                }
            }

            return false;
        }
        else if(url.length() > 0)
        {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);

            msg.title = title;
            msg.description = desc;

            if(img.length() > 0)
            {
                Bitmap bmp = BitmapFactory.decodeFile(img);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                if(thumbBmp != bmp) bmp.recycle();
                msg.thumbData = AegisUtility.bmpToByteArray(thumbBmp, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            if(scene.equals("weChatContact"))
            {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            else
            {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            if(GetWxApi() != null)
            {
                if(GetWxApi().sendReq(req))
                {
                    return true;
                }
            }

            return false;
        }
        else if(img.length() > 0)
        {
            // The image is first copied under a random UUID name into the activity's external
            // cache path. The copy is what gets shared and thumbnailed, and if it does not exist
            // after copying, the share returns false.
            String fileName = UUID.randomUUID().toString();
            String dstExternalPath = mActivity.GetExternalCachePath() + fileName;
            TDPResidentActivity.copyFile(img, dstExternalPath);

            File file = new File(dstExternalPath);
            if(file.exists() == false) {
                return false;
            }

            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(dstExternalPath);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            msg.title = title;
            msg.description = desc;

            Bitmap bmp = BitmapFactory.decodeFile(dstExternalPath);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            if(thumbBmp != bmp) bmp.recycle();
            msg.thumbData = AegisUtility.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            if(scene.equals("weChatContact"))
            {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            else
            {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            if(GetWxApi() != null)
            {
                if(GetWxApi().sendReq(req))
                {
                    return true;
                }
            }

            return false;
        }
        else if(desc.length() > 0)
        {
            // Plain text fallback: desc becomes both the text body and the description.
            WXTextObject textObj = new WXTextObject();
            textObj.text = desc;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.title = title;
            msg.description = desc;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            if(scene.equals("weChatContact"))
            {
                AegisLog.d(TAG, "WXSceneSession");
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            else
            {
                AegisLog.d(TAG, "WXSceneTimeline");
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            if(GetWxApi() != null)
            {
                if(GetWxApi().sendReq(req))
                {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Prefixes the current time in milliseconds with type, so "img" at 1234 ms gives "img1234". A
     * null type yields just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Only makes sure the API instance exists. params is never read, and the result is always
     * false.
     */
    public boolean WeChatPay(Map<String, String> params)
    {
        GetWxApi();

        return false;
    }

    /**
     * Returns false when the API could not be created as well as when WeChat is not installed.
     */
    public boolean isWXAppInstalled()
    {
        IWXAPI wxApi = GetWxApi();
        if(wxApi != null && wxApi.isWXAppInstalled() == true)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
