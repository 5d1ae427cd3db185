package hk.com.belnozo.TDPKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import com.facebook.messenger.MessengerUtils;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import hk.com.belnozo.TDPKit.Social.CPaypalHelper;
import hk.com.belnozo.TDPKit.Social.CQQHelper;
import hk.com.belnozo.TDPKit.Social.CSocialSecretKeeper;
import hk.com.belnozo.TDPKit.sso.PaypalSecret;
import hk.com.belnozo.TDPKit.sso.QQConnectSocialSecret;
import hk.com.belnozo.TDPKit.sso.WeChatSocialSecret;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Each command answers a boolean; the tests read it together with what the activity started, the
 * sensor listeners and the notifications that ShadowEngine records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class JNIHelperCommandTest {
    @Before
    public void setUp() {
        ShadowEngine.reset();
        // QQ and PayPal keep their SDK state statically; a fresh process has none.
        CQQHelper.mTencent = null;
        ReflectionHelpers.setStaticField(CPaypalHelper.class, "paypalConfig", null);
    }

    @After
    public void tearDown() {
        // Fresh secret objects replace any key a test set, so a key from one test cannot
        // initialise an SDK in a later one.
        CSocialSecretKeeper.setSocialApiKey(new QQConnectSocialSecret());
        CSocialSecretKeeper.setSocialApiKey(new WeChatSocialSecret());
        CSocialSecretKeeper.setSocialApiKey(new PaypalSecret());
    }

    private static TDPActivity start() {
        return Robolectric.buildActivity(TDPActivity.class).setup().get();
    }

    /**
     * kv is read as key, value pairs, so an odd count throws on the last key, and a repeated key
     * keeps its last value.
     */
    private static boolean cmd(TDPActivity a, String command, String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return a.getJNIHelper().handleJNICommand(command, m);
    }

    @Test
    public void setOrientation() {
        TDPActivity a = start();
        assertTrue(cmd(a, "SetOrientation", "orientation", "landscape"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        // An unknown orientation and a missing one still answer true, and both leave the earlier
        // landscape request in place.
        assertTrue(cmd(a, "SetOrientation", "orientation", "sideways"));
        assertTrue(cmd(a, "SetOrientation"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertTrue(cmd(a, "SetOrientation", "orientation", "portrait"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
    }

    /**
     * One file sits at the top and one in a subfolder, so only a recursive purge empties it; the
     * top level lists 2 entries, "a.tmp" and "sub".
     */
    private static File filledFolder(Context c, String name) throws Exception {
        File dir = new File(c.getCacheDir(), name);
        new File(dir, "sub").mkdirs();
        new File(dir, "a.tmp").createNewFile();
        new File(dir, "sub/b.tmp").createNewFile();
        return dir;
    }

    @Test
    public void purgeCacheInForegroundAndBackground() throws Exception {
        TDPActivity a = start();
        File fore = filledFolder(a, "fore");
        // A foreground purge empties the folder but keeps the folder itself.
        assertTrue(cmd(a, "PurgeCache", "CachePath", fore.getPath(), "RunInBackground", "no"));
        assertTrue(fore.isDirectory());
        assertEquals(0, fore.list().length);
        // A purge with no CachePath still answers true.
        assertTrue(cmd(a, "PurgeCache", "RunInBackground", "yes"));

        // The paused executor holds the background task until runAll, so the test can first see
        // the folder untouched; it must be installed before the command.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        File back = filledFolder(a, "back");
        assertTrue(cmd(a, "PurgeCache", "CachePath", back.getPath(), "RunInBackground", "yes"));
        assertEquals(2, back.list().length);
        background.runAll();
        assertEquals(0, back.list().length);
        // The result goes through the main looper and then the GL queue, and only then reaches the
        // engine; across the whole test exactly one purgecache notification arrives.
        ShadowLooper.idleMainLooper();
        ShadowEngine.drainGL(a);
        assertEquals(1, ShadowEngine.notifications("purgecache").size());
    }

    @Test
    public void customUrlStartsViewActivityInNewTask() {
        TDPActivity a = start();
        ShadowActivity sa = shadowOf(a);
        // Without customurl the command answers true but starts nothing.
        assertTrue(cmd(a, "CustomUrl"));
        assertNull(sa.getNextStartedActivity());
        assertTrue(cmd(a, "CustomUrl", "customurl", "https://example.com/page?q=1"));
        Intent started = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/page?q=1"), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shakeGestureStartsAndStopsListening() {
        ActivityController<TDPActivity> controller = Robolectric.buildActivity(TDPActivity.class);
        SensorManager sm = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before setup, so it is there when the activity is created.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        TDPActivity a = controller.setup().get();
        // With no action nothing registers, yet the command answers true.
        assertTrue(cmd(a, "ShakeGesture"));
        assertEquals(0, shadowOf(sm).getListeners().size());
        assertTrue(cmd(a, "ShakeGesture", "action", "start"));
        assertEquals(1, shadowOf(sm).getListeners().size());
        assertTrue(cmd(a, "ShakeGesture", "action", "stop"));
        assertEquals(0, shadowOf(sm).getListeners().size());
    }

    @Test
    public void weChatPayAndAlipayReachTheirHelpers() {
        WeChatSocialSecret wechat = new WeChatSocialSecret();
        wechat.AppId = "wx-test-id";
        CSocialSecretKeeper.setSocialApiKey(wechat);
        TDPActivity a = start();
        // Cleared after start, so the registration checked below comes from the weChatPay command
        // itself.
        WXAPIFactory.last = null;
        // WeChat pay only makes sure the API exists, registered with the key; it answers false.
        assertFalse(cmd(a, "weChatPay", "orderNo", "1"));
        assertEquals("wx-test-id", WXAPIFactory.last.registeredAppId);
        // Alipay is refused.
        assertFalse(cmd(a, "alipay", "orderNo", "1"));
    }

    private static final String[] ORDER = {"orderNo", "A1", "shortDesc", "tea", "currency", "USD", "totalAmount", "12.50"};

    @Test
    public void paypalStartsPaymentOnceInitialisedAndOrderComplete() {
        // Without a PayPal key a complete order is refused.
        assertFalse(cmd(start(), "paypal", ORDER));

        PaypalSecret key = new PaypalSecret();
        key.Environment = "sandbox";
        key.SandBox_ClientId = "sandbox-client";
        key.MerchantName = "Shop";
        key.MerchantPrivacyPolicyUri = "https://example.com/privacy";
        key.MerchantUserAgreementUri = "https://example.com/terms";
        CSocialSecretKeeper.setSocialApiKey(key);
        TDPActivity a = start();
        ShadowActivity sa = shadowOf(a);
        // An empty currency and a missing totalAmount are both refused, and neither starts the
        // payment activity.
        assertFalse(cmd(a, "paypal", "orderNo", "A1", "shortDesc", "tea", "currency", "", "totalAmount", "12.50"));
        assertFalse(cmd(a, "paypal", "orderNo", "A1", "shortDesc", "tea", "currency", "USD"));
        assertNull(sa.getNextStartedActivityForResult());

        assertTrue(cmd(a, "paypal", ORDER));
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10006, started.requestCode);
    }

    @Test
    public void qqShareNeedsQQInitialisedFromItsKey() {
        String[] share = {"social", "qq", "title", "Tea", "url", "https://example.com/tea"};
        // Without a QQ key QQ is never initialised and the share is refused.
        assertFalse(cmd(start(), "QQShare", share));

        QQConnectSocialSecret key = new QQConnectSocialSecret();
        key.AppId = "qq-test-id";
        CSocialSecretKeeper.setSocialApiKey(key);
        TDPActivity a = start();
        // A missing title, and qqZone with nothing else, are refused before any share parameters
        // are recorded.
        assertFalse(cmd(a, "QQShare", "social", "qq", "url", "https://example.com/tea"));
        assertFalse(cmd(a, "QQShare", "social", "qqZone"));
        assertNull(CQQHelper.mTencent.shareParams);
        assertTrue(cmd(a, "QQShare", share));
        assertEquals("qq-test-id", CQQHelper.mTencent.appId);
        assertEquals("https://example.com/tea", CQQHelper.mTencent.shareParams.getString("targetUrl"));
        // The social value "qq" shares to QQ, not to Qzone.
        assertFalse(CQQHelper.mTencent.sharedToQzone);
    }

    @Test
    public void facebookShareEachSocialAndType() {
        TDPActivity a = start();
        // Taken once after start: every Facebook share below goes through this same dialog.
        ShareDialog dialog = ShareDialog.last;
        assertTrue(cmd(a, "FacebookShare", "social", "facebook", "type", "webpage", "url", "https://example.com/w"));
        assertEquals(Uri.parse("https://example.com/w"), ((ShareLinkContent) dialog.content).contentUrl);
        // An image share needs img.
        assertFalse(cmd(a, "FacebookShare", "social", "facebook", "type", "image"));
        assertTrue(cmd(a, "FacebookShare", "social", "facebook", "type", "image", "img", "https://example.com/i.png"));
        assertEquals(1, ((SharePhotoContent) dialog.content).photos.size());
        assertTrue(cmd(a, "FacebookShare", "social", "facebook", "type", "video", "videoUrl", "/sdcard/v.mp4"));
        // A video path is passed on as a file Uri.
        assertEquals(Uri.fromFile(new File("/sdcard/v.mp4")), ((ShareVideoContent) dialog.content).video.localUrl);

        // Messenger shares are handed on but answer false; the result comes on resume.
        MessengerUtils.lastParams = null;
        assertFalse(cmd(a, "FacebookShare", "social", "facebookMessenger", "type", "image"));
        // A Messenger image without img is never handed to Messenger.
        assertNull(MessengerUtils.lastParams);
        assertFalse(cmd(a, "FacebookShare", "social", "facebookMessenger", "type", "image", "img", "/sdcard/i.jpg"));
        // The MIME type follows the type: image is sent as image/jpeg, video as video/mp4.
        assertEquals("image/jpeg", MessengerUtils.lastParams.mimeType);
        assertFalse(cmd(a, "FacebookShare", "social", "facebookMessenger", "type", "video", "videoUrl", "/sdcard/v.mp4"));
        assertEquals("video/mp4", MessengerUtils.lastParams.mimeType);

        // A missing social and an unknown type are both refused.
        assertFalse(cmd(a, "FacebookShare", "type", "webpage", "url", "https://example.com/w"));
        assertFalse(cmd(a, "FacebookShare", "social", "facebook", "type", "audio"));
    }

    @Test
    public void twitterShareIsRefusedAndUnknownCommandsPass() {
        TDPActivity a = start();
        // Twitter is refused with or without a social value, while an unknown command answers
        // true.
        assertFalse(cmd(a, "TwitterShare", "social", "twitter", "type", "text", "desc", "hello"));
        assertFalse(cmd(a, "TwitterShare", "type", "text", "desc", "hello"));
        assertTrue(cmd(a, "NoSuchCommand", "x", "y"));
    }
}
