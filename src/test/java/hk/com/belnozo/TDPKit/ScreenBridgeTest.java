package hk.com.belnozo.TDPKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** The screen: launch parameters, surface size, drawing and quitting, back, orientation, broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class ScreenBridgeTest {
    private ActivityController<TDPActivity> controller;
    private TDPActivity activity;
    private AegisGLRenderer renderer;

    @Before
    public void setUp() {
        ShadowEngine.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TDPActivity.class);
        intent.putExtra("startPage", "home");
        // The key reaches nativeInitGL as its own argument, apart from the launch map.
        intent.putExtra("wxiQoApiKey", "key-1");
        controller = Robolectric.buildActivity(TDPActivity.class, intent).setup();
        activity = controller.get();
        renderer = activity.getAegisGLView().getAegisRenderer();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> map(Object[] call) {
        return (Map<String, String>) call[1];
    }

    @Test
    public void launchParamsReachEngineOnceAndNewIntentThroughDrawFrame() {
        renderer.onSurfaceCreated(null, null);
        // A second surface creation still initialises GL, but the launch parameters are passed
        // only the first time; later calls get an empty map.
        renderer.onSurfaceCreated(null, null);
        List<Object[]> init = ShadowEngine.of("nativeInitGL");
        assertEquals("home", map(init.get(0)).get("startPage"));
        assertEquals("key-1", init.get(0)[2]);
        assertTrue(map(init.get(1)).isEmpty());

        // The new intent's extras are posted once, on the next frame. Two frames give one "push"
        // notification.
        controller.newIntent(new Intent().putExtra("type", "push").putExtra("id", "7"));
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        List<Map<String, String>> posted = ShadowEngine.notifications("push");
        assertEquals(1, posted.size());
        assertEquals("7", posted.get(0).get("id"));
    }

    @Test
    public void surfaceSizeFollowsRequestedOrientation() {
        renderer.onSurfaceChanged(null, 480, 800);
        activity.SetOrientation("landscape");
        // A surface whose shape doesn't match the requested orientation is not passed on: 600x1024
        // under landscape and 800x480 under portrait are dropped.
        renderer.onSurfaceChanged(null, 600, 1024);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onSurfaceChanged(null, 1024, 600);
        activity.SetOrientation("portrait");
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onSurfaceChanged(null, 600, 1024);

        // Each orientation keeps its first matching size (800x480, then 480x800). Later matching
        // sizes still resize and become the surface size, ending at 600x1024.
        assertEquals(800, renderer.getLandscapeWidth());
        assertEquals(480, renderer.getLandscapeHeight());
        assertEquals(480, renderer.getPortraitWidth());
        assertEquals(800, renderer.getPortraitHeight());
        assertEquals(600, renderer.GetSurfaceWidth());
        assertEquals(1024, renderer.GetSurfaceHeight());
        StringBuilder resized = new StringBuilder();
        for (Object[] call : ShadowEngine.of("nativeResize")) {
            resized.append(call[1]).append('x').append(call[2]).append(' ');
        }
        assertEquals("480x800 800x480 1024x600 600x1024 ", resized.toString());
    }

    @Test
    public void drawsUntilEngineAsksToQuit() {
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        // nativeOnResume runs on the first frame only, not on every frame.
        assertEquals(1, ShadowEngine.of("nativeOnResume").size());
        assertEquals(2, ShadowEngine.of("nativeDrawIteration").size());

        ShadowEngine.quit = true;
        // The frame that sees the quit flag still draws, then finishes the activity through the
        // main looper.
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        renderer.onDrawFrame(null);
        // Once quitting, frames no longer draw, so the count stays at 3.
        assertEquals(3, ShadowEngine.of("nativeDrawIteration").size());
    }

    @Test
    public void backAndOrientationReachEngine() throws Exception {
        activity.onBackPressed();
        activity.SetOrientation("landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.currentOrientation);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The orientation event comes from the configuration change, not from SetOrientation
        // itself.
        controller.configurationChange(config);
        ShadowEngine.drainGL(activity);

        List<Object[]> events = ShadowEngine.of("nativePostEvent");
        // Exactly two events: the back press, then the orientation change.
        assertEquals(2, events.size());
        assertEquals(AegisConstants.EventType_Back, ((AegisBackEvent) events.get(0)[1]).type);
        AegisOrientationChangeEvent change = (AegisOrientationChangeEvent) events.get(1)[1];
        assertEquals(AegisConstants.EventType_OrientationChange, change.type);
        assertEquals("landscape", change.orientation);
    }

    @Test
    public void backClosesKeyboardFirstAndUnknownOrientationIsIgnored() throws Exception {
        activity.getAegisMediaManager().openKeyboard("", "", "", "", "done", 0, 0);
        // Robolectric's getCurrentFocus answers only what a test sets; Android's is the window's.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        // With the keyboard open, back only closes it and posts no Back event.
        activity.onBackPressed();
        assertFalse(activity.getAegisMediaManager().isKeyboardShowing());
        activity.SetOrientation("portrait");
        // An unrecognised value leaves the requested orientation at portrait.
        activity.SetOrientation("upside-down");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.currentOrientation);
        ShadowEngine.drainGL(activity);
        assertTrue(ShadowEngine.of("nativePostEvent").isEmpty());
    }

    @Test
    public void broadcastsAndWxResultReachEngine() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("hk.com.belnozo.TDPKit.SSO").setPackage(app.getPackageName())
                .putExtra("serviceType", "qq"));
        app.sendBroadcast(new Intent("hk.com.belnozo.TDPKit.WeChatPay").putExtra("result", "success"));
        app.sendBroadcast(new Intent("hk.com.belnozo.TDPKit.REGID_RECEIVED_ACTION").putExtra("regid", "r-1"));
        TDPResidentActivity.SetWxResult("success", "0", "OK");
        // Delivers the queued broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        // The share result reaches the engine once, however many times the activity resumes.
        controller.pause().resume();
        ShadowEngine.drainGL(activity);

        assertEquals("qq", ShadowEngine.notifications("sso").get(0).get("serviceType"));
        assertEquals("success", ShadowEngine.notifications("wechatPay").get(0).get("result"));
        assertEquals("r-1", ShadowEngine.notifications("registration").get(0).get("regid"));
        List<Map<String, String>> share = ShadowEngine.notifications("wechatShare");
        assertEquals(1, share.size());
        assertEquals("success", share.get(0).get("result"));
        assertEquals("0", share.get(0).get("errCode"));
    }
}
