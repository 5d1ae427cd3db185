package hk.com.belnozo.TDPKit.Social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.messenger.*;
import com.facebook.share.model.*;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;

import java.util.*;

public class FacebookHelperTest extends SocialTestBase {
    /** Hands back OK, cancel and another code for the request. */
    private void results(int requestCode) {
        // -1 and 0 are RESULT_OK and RESULT_CANCELED, and 5 is neither. Notes come out in this
        // order, one per call.
        for (int code : new int[]{-1, 0, 5}) {
            shadowOf(activity).callOnActivityResult(requestCode, code, null);
        }
    }

    @Test
    public void sharesReachTheDialogAndEachOutcomeIsNotified() throws Exception {
        start();
        // Called directly on a new helper, the webpage share answers false. The command below,
        // which also carries an image, answers true.
        assertFalse(new CFacebookHelper(activity).shareWebpage("T", null, null, "u"));
        assertTrue(command("FacebookShare", "social", "facebook", "type", "webpage", "title", "T", "url", "u", "img", "http://i"));
        ShareLinkContent link = (ShareLinkContent) ShareDialog.last.content;
        assertEquals("T u http://i", link.contentTitle + " " + link.contentUrl + " " + link.imageUrl);
        assertTrue(command("FacebookShare", "social", "facebook", "type", "image", "img", "/a.png"));
        assertEquals("file:///a.png", ((SharePhotoContent) ShareDialog.last.content).photos.get(0).imageUrl.toString());
        assertTrue(command("FacebookShare", "social", "facebook", "type", "video", "videoUrl", "/v.mp4", "img", "http://p"));
        ShareVideoContent video = (ShareVideoContent) ShareDialog.last.content;
        assertEquals("file:///v.mp4 http://p", video.video.localUrl + " " + video.previewPhoto.imageUrl);
        results(ShareDialog.REQUEST_CODE);
        List<Map<String, String>> notes = sent("facebookShare");
        // Only OK counts as success, with an empty code. Cancel and the unknown code both come
        // back as error with code 0.
        assertEquals("[success, error, error][, 0, 0]", values(notes, "result") + values(notes, "errCode"));
        assertEquals("onCancel", notes.get(1).get("errMsg"));
    }

    @Test
    public void messengerShareReportsUnknownOnTheNextResume() throws Exception {
        start();
        assertFalse(command("FacebookShare", "social", "facebookMessenger", "type", "image", "img", "http://i"));
        ShareToMessengerParams params = MessengerUtils.lastParams;
        assertEquals("1 http://i image/jpeg", MessengerUtils.lastRequestCode + " " + params.uri + " " + params.mimeType);
        // The result is unknown and is reported once, on the first resume after the share. A
        // second cycle adds nothing.
        controller.pause().resume().pause().resume();
        assertEquals("[unknown]", values(sent("facebookMessengerShare"), "result"));
        assertFalse(command("FacebookShare", "social", "facebookMessenger", "type", "video", "videoUrl", "/v.mp4"));
        assertEquals("video/mp4", MessengerUtils.lastParams.mimeType);
        controller.pause().resume();
        assertEquals("[unknown, unknown]", values(sent("facebookMessengerShare"), "errMsg"));
    }

    @Test
    public void loginOutcomesReachTheEngine() throws Exception {
        start();
        assertTrue(activity.GetFacebookHelper().facebook_login());
        assertEquals("[public_profile]", LoginManager.getInstance().permissions.toString());
        // An expiry at 7,000,000 ms is reported as expires_in 7000, in seconds.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "uid", new Date(7000000L)));
        results(LoginManager.REQUEST_CODE);
        List<Map<String, String>> sso = sent("sso");
        assertEquals("[OK, onCancel, onError]", values(sso, "errorDesc"));
        has(sso.get(0), "serviceType", "facebook", "action", "login", "accessToken", "tok", "expires_in", "7000", "openId", "uid");
    }

    @Test
    public void logoutFollowsTheServersAnswerAndCheckLoginLooksForAToken() throws Exception {
        start();
        CFacebookHelper facebook = activity.GetFacebookHelper();
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "uid", null));
        facebook.facebook_checklogin();
        assertTrue(facebook.facebook_logout());
        // Logout does not drop the token at once. It is gone only after sent() has run the looper
        // and the GL queue.
        assertNotNull(AccessToken.getCurrentAccessToken());
        sent("sso");
        assertNull(AccessToken.getCurrentAccessToken());
        facebook.facebook_checklogin();
        List<Map<String, String>> sso = sent("sso");
        assertEquals("[check-login, logout, check-login][OK, OK, NotLogin]", values(sso, "action") + values(sso, "errorDesc"));
    }
}
