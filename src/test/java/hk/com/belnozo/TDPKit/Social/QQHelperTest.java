package hk.com.belnozo.TDPKit.Social;

import static org.junit.Assert.*;

import android.os.*;

import com.tencent.tauth.*;

import hk.com.belnozo.TDPKit.AegisUtility;
import hk.com.belnozo.TDPKit.sso.QQConnectSocialSecret;

import org.json.JSONObject;
import org.junit.Test;

import java.io.*;
import java.util.*;

public class QQHelperTest extends SocialTestBase {
    private Tencent startWithKey() {
        QQConnectSocialSecret key = new QQConnectSocialSecret();
        key.AppId = "qq-app";
        start(key);
        return CQQHelper.mTencent;
    }

    @Test
    public void shareTakesOnlyTheAcceptedCombinations() throws Exception {
        Tencent tencent = startWithKey();
        // A second initialize with another id keeps the app id given at start.
        activity.GetQQHelper().initialize("other");
        assertEquals("qq-app", CQQHelper.mTencent.appId);
        assertTrue(command("QQShare", "social", "qq", "url", "u", "title", "T", "desc", "D"));
        Bundle b = tencent.shareParams;
        // URL, title and description share to QQ, not Qzone, with req_type 1 and cflag 2.
        assertEquals("false u T D 1 2", tencent.sharedToQzone + " " + b.getString("targetUrl") + " "
                + b.getString("title") + " " + b.getString("summary") + " " + b.getInt("req_type") + " " + b.getInt("cflag"));
        assertTrue(command("QQShare", "social", "qqZone", "url", "u", "title", "T"));
        assertEquals("true []", tencent.sharedToQzone + " " + tencent.shareParams.getStringArrayList("imageUrl"));
        // With no fields at all the QQ share still goes out, as req_type 5.
        assertTrue(command("QQShare", "social", "qq"));
        assertEquals(5, tencent.shareParams.getInt("req_type"));
        // A URL alone is refused for both. Qzone needs a URL and a title, and sends an empty image
        // list when there is no image.
        assertFalse(command("QQShare", "social", "qq", "url", "u"));
        assertFalse(command("QQShare", "social", "qqZone", "url", "u"));
        assertFalse(command("QQShare", "social", "qqZone"));
        // Without a Tencent every share is refused.
        CQQHelper.mTencent = null;
        assertFalse(command("QQShare", "social", "qq"));
    }

    @Test
    public void eachShareSendsOneResultAndAnAppImageIsCopiedThenDeleted() throws Exception {
        Tencent tencent = startWithKey();
        File img = new File(AegisUtility.GetAppDir(activity), "a.png");
        img.getParentFile().mkdirs();
        new FileOutputStream(img).close();
        // An image inside the app directory is copied to external Pictures, and the copy is
        // deleted on the next resume.
        assertTrue(command("QQShare", "social", "qq", "img", img.getPath()));
        File copy = new File(tencent.shareParams.getString("imageLocalUrl"));
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), copy.getParentFile());
        assertTrue(copy.exists());
        tencent.shareListener.onComplete(new JSONObject());
        // The late error after completion adds no note, because each share reports once.
        tencent.shareListener.onError(new UiError(1, "late"));
        controller.pause().resume();
        assertFalse(copy.exists());
        // A path outside the app directory is passed on as it is.
        assertTrue(command("QQShare", "social", "qq", "img", "/b.png"));
        assertEquals("/b.png", tencent.shareParams.getString("imageLocalUrl"));
        tencent.shareListener.onError(new UiError(7, "bad"));
        assertTrue(command("QQShare", "social", "qq"));
        // A share with no answer reports unknown with code 0, once, however many resumes follow.
        controller.pause().resume().pause().resume();
        List<Map<String, String>> notes = sent("qqshare");
        assertEquals("[success, error, unknown][, 7, 0]", values(notes, "result") + values(notes, "errCode"));
    }

    @Test
    public void loginLogoutAndTheTokenCheck() throws Exception {
        Tencent tencent = startWithKey();
        CQQHelper qq = activity.GetQQHelper();
        assertTrue(qq.qq_login());
        // Expiry is absolute, in seconds: 1,000,000,000 ms is 1,000,000 s, and adding 7200 gives
        // 1007200.
        SystemClock.setCurrentTimeMillis(1000000000L);
        JSONObject token = new JSONObject().put("access_token", "tok").put("openid", "oid");
        tencent.loginListener.onComplete(new JSONObject(token.toString()).put("expires_in", "7200"));
        // A non-numeric or missing expires_in reports error.
        tencent.loginListener.onComplete(new JSONObject(token.toString()).put("expires_in", "soon"));
        tencent.loginListener.onComplete(token);
        tencent.loginListener.onCancel();
        tencent.loginListener.onError(new UiError(3, "denied"));
        assertTrue(qq.qq_logout());
        assertNull(tencent.accessToken);
        assertFalse(qq.onActivityResult(11101, -1, null));
        CQQHelper.mTencent = null;
        qq.qq_login();
        List<Map<String, String>> sso = sent("sso");
        assertEquals("[OK, error, error, onCancel, denied, OK, error]", values(sso, "errorDesc"));
        assertEquals("logout", sso.get(5).get("action"));
        has(sso.get(0), "serviceType", "qq", "action", "login", "accessToken", "tok", "openId", "oid", "expires_in", "1007200");
    }
}
