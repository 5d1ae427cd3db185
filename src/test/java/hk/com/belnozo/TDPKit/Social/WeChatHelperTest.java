package hk.com.belnozo.TDPKit.Social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelbase.*;
import com.tencent.mm.sdk.modelmsg.*;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAPIFactory.StandInApi;

import hk.com.belnozo.TDPKit.sso.WeChatSocialSecret;
import hk.com.belnozo.TDPKit.util.ObscuredSharedPreferences;
import hk.com.belnozo.TDPKit.wxapi.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.*;
import java.util.*;

public class WeChatHelperTest extends SocialTestBase {
    private void startWithKey() {
        WeChatSocialSecret key = new WeChatSocialSecret();
        key.AppId = "wx-app";
        start(key);
    }

    private static BaseResp resp(BaseResp resp, int errCode, String errStr) {
        resp.errCode = errCode;
        resp.errStr = errStr;
        return resp;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a 90x90 image scales to itself, as on a device
    public void shareTakesTheFirstFieldGiven() throws Exception {
        startWithKey();
        CWeChatHelper wx = activity.GetWeChatHelper();
        // A real 90x90 PNG file for the image shares.
        File png = new File(activity.getFilesDir(), "a.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first non-empty field, in this order, picks the message: app data, video, URL,
        // image, then the description as text. With every field empty, description included, the
        // share is refused.
        assertTrue(wx.ShareToWeChat("m", "T", "D", png.getPath(), "u", "http://v", "app://x"));
        assertTrue(wx.ShareToWeChat("m", "T", "D", "", "u", "http://v", ""));
        assertTrue(wx.ShareToWeChat("weChatContact", "T", "D", "", "u", "/v.mp4", ""));
        assertTrue(wx.ShareToWeChat("weChatContact", "T", "D", "", "u", "", ""));
        assertTrue(wx.ShareToWeChat("m", "T", "D", png.getPath(), "", "", ""));
        assertTrue(wx.ShareToWeChat("weChatContact", "T", "D", "", "", "", ""));
        assertFalse(wx.ShareToWeChat("weChatContact", "T", "", "", "", "", ""));
        List<BaseReq> reqs = WXAPIFactory.last.sentReqs;
        // The image is sent from a copy in the external cache, not from its own path.
        String copy = ((WXImageObject) ((SendMessageToWX.Req) reqs.get(4)).message.mediaObject).imagePath;
        assertTrue(copy.startsWith(activity.GetExternalCachePath()) && new File(copy).exists());
        String sent = "";
        for (BaseReq r : reqs) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) r;
            Object media = req.message.mediaObject;
            java.lang.reflect.Field field = media.getClass().getFields()[0];
            // Digits are stripped so only the transaction's prefix is compared.
            sent += req.transaction.replaceAll("\\d", "") + req.scene + " " + field.getName() + "=" + field.get(media) + ";";
        }
        // An http video goes as videoUrl and a path as filePath. Scene "m" sends 1 and
        // weChatContact sends 0, but app data goes with 0 even for "m".
        assertEquals("appdata0 extInfo=app://x;video1 videoUrl=http://v;video0 filePath=/v.mp4;"
                + "webpage0 webpageUrl=u;img1 imagePath=" + copy + ";text0 text=D;", sent);
    }

    @Test
    public void apiIsMadeOnceFromTheIdAndSendsTheLogin() throws Exception {
        start();
        CWeChatHelper wx = activity.GetWeChatHelper();
        // With no key, the first login still answers true but reports error. After initialize, it
        // sends SendAuth and adds no note yet.
        assertTrue(wx.wechat_login());
        wx.initialize("wx-app");
        assertTrue(wx.wechat_login());
        StandInApi api = WXAPIFactory.last;
        // GetWxApi hands back the same api, and no new one is made.
        assertSame(api, wx.GetWxApi());
        assertSame(api, WXAPIFactory.last);
        SendAuth.Req auth = (SendAuth.Req) api.sentReqs.get(0);
        assertEquals("wx-app snsapi_userinfo android", api.registeredAppId + " " + auth.scope + " " + auth.state);
        assertTrue(wx.wechat_logout());
        assertFalse(command("weChatPay"));
        List<Map<String, String>> sso = sent("sso");
        // Only the failed login and the logout have notes.
        assertEquals("[login, logout][error, OK]", values(sso, "action") + values(sso, "errorDesc"));
        // A helper built with only a stored id makes its api from that id but does not register
        // it.
        ObscuredSharedPreferences.getPrefs(activity, "TDPKitPrefs", 0).edit().putString("WeChatAppId", "wx-stored").commit();
        StandInApi stored = (StandInApi) new CWeChatHelper(activity).GetWxApi();
        assertEquals("wx-stored null", stored.appId + " " + stored.registeredAppId);
    }

    @Test
    public void entryActivityHandsWeChatsAnswersOn() throws Exception {
        startWithKey();
        // The entry activity makes its api from the key given at start.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        StandInApi api = WXAPIFactory.last;
        assertEquals("wx-app", api.appId);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "code-1";
        // An auth with a code is OK, and one with -2 and no code is Failed. A share reply goes to
        // wechatShare with its code and text.
        api.deliverResp(auth);
        api.deliverResp(resp(new SendAuth.Resp(), -2, null));
        api.deliverResp(resp(new SendMessageToWX.Resp(), -2, "cancelled"));
        // The entry activity finishes once it has handled the replies.
        assertTrue(entry.isFinishing());
        controller.pause().resume();
        List<Map<String, String>> sso = sent("sso");
        assertEquals("[OK, Failed]", values(sso, "errorDesc"));
        has(sso.get(0), "serviceType", "wechat", "action", "login", "code", "code-1");
        has(sent("wechatShare").get(0), "result", "error", "errCode", "-2", "errMsg", "cancelled");

        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "ext-1";
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.message = new WXMediaMessage(ext);
        show.message.description = "d";
        // A message from WeChat with app data opens TDPActivity with extInfo as wxExtInfo.
        api.deliverReq(show);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals("hk.com.belnozo.TDPKit.TDPActivity", next.getComponent().getClassName());
        assertEquals("ext-1", next.getStringExtra("wxExtInfo"));
    }

    @Test
    public void payEntryActivityBroadcastsTheMappedResult() throws Exception {
        startWithKey();
        Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        // Each reply is broadcast as a wechatPay note, in the order delivered.
        for (int code : new int[]{0, -2, -5, -1}) {
            WXAPIFactory.last.deliverResp(resp(new BaseResp() {
                @Override
                public int getType() {
                    return 5;
                }
            }, code, null));
        }
        assertEquals("[success, userAbort, systemNotSupported, error]", values(sent("wechatPay"), "result"));
        for (Intent i : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            assertEquals(activity.getPackageName(), i.getPackage()); // the result stays inside the app
        }
    }
}
