package hk.com.belnozo.TDPKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import hk.com.belnozo.TDPKit.map.CLocationManager;
import hk.com.belnozo.TDPKit.map.CMapSearch;
import hk.com.belnozo.TDPKit.map.TDPService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * V1 commands answer a map whose "result" is "success" or "error".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class JNIHelperV1Test {
    private Application app;

    @Before
    public void setUp() {
        ShadowEngine.reset();
        app = RuntimeEnvironment.getApplication();
        // The singletons keep the first activity; a fresh process has none.
        ReflectionHelpers.setStaticField(CLocationManager.class, "_instance", null);
        ReflectionHelpers.setStaticField(CMapSearch.class, "_instance", null);
    }

    private TDPActivity start() {
        return Robolectric.buildActivity(TDPActivity.class).setup().get();
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> v1(TDPActivity a, String command, String... kv) {
        return a.getJNIHelper().handleJNICommandV1(command, map(kv));
    }

    /**
     * GPS and network are switched together; both the authorization status and GPS start follow
     * them.
     */
    private void providers(Context context, boolean on) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    @Test
    public void configFileRoundTripAndAuthorizationStatus() {
        TDPActivity a = start();
        assertEquals("success", v1(a, "SaveToConfigFile", "configFileName", "cfg", "key", "k", "value", "v").get("result"));
        Map<String, String> got = v1(a, "GetFromConfigFile", "configFileName", "cfg", "key", "k");
        assertEquals("success", got.get("result"));
        assertEquals("v", got.get("value"));
        assertEquals("success", v1(a, "RemoveFromConfigFile", "configFileName", "cfg", "key", "k").get("result"));
        // After removal the key is gone, so the read answers error.
        assertEquals("error", v1(a, "GetFromConfigFile", "configFileName", "cfg", "key", "k").get("result"));
        // A save without value is refused, and so is a removal without configFileName.
        assertEquals("error", v1(a, "SaveToConfigFile", "configFileName", "cfg", "key", "k").get("result"));
        assertEquals("error", v1(a, "RemoveFromConfigFile", "key", "k").get("result"));

        // This key is not read from the file: it answers "Always" while the providers are on and
        // "Restricted" while they are off, with "success" in both cases.
        String status = "_Root_UserLocationTracking_AuthorizationStatus";
        providers(a, true);
        assertEquals("Always", v1(a, "GetFromConfigFile", "configFileName", "cfg", "key", status).get("value"));
        providers(a, false);
        got = v1(a, "GetFromConfigFile", "configFileName", "cfg", "key", status);
        assertEquals("success", got.get("result"));
        assertEquals("Restricted", got.get("value"));
    }

    @Test
    public void gpsCommandStartsBindsAndStopsTheService() {
        TDPActivity a = start();
        ShadowApplication sa = shadowOf(app);
        // The system's part: binding hands over the service's own binder.
        TDPService service = Robolectric.buildService(TDPService.class).get();
        sa.setComponentNameAndServiceForBindService(new ComponentName(app, TDPService.class), service.onBind(null));
        // GPS start succeeds only while the providers are on, as the last part of this test shows.
        providers(app, true);

        assertEquals("success", v1(a, "GPSCommand", "action", "start").get("result"));
        // One start both starts the service and binds to it.
        assertEquals(TDPService.class.getName(), sa.getNextStartedService().getComponent().getClassName());
        assertEquals(1, sa.getBoundServiceConnections().size());
        // Idling delivers the connection callback before stop runs.
        ShadowLooper.idleMainLooper();

        assertEquals("success", v1(a, "GPSCommand", "action", "stop").get("result"));
        assertEquals(0, sa.getBoundServiceConnections().size());
        assertEquals(1, sa.getUnboundServiceConnections().size());
        // reportServerSettingChanged succeeds even with the service stopped; a missing action is
        // an error.
        assertEquals("success", v1(a, "GPSCommand", "action", "reportServerSettingChanged").get("result"));
        assertEquals("error", v1(a, "GPSCommand").get("result"));

        // Cleared so that the check below sees only what the refused start would have started.
        sa.clearStartedServices();
        providers(app, false);
        assertEquals("error", v1(a, "GPSCommand", "action", "start").get("result"));
        assertNull(sa.getNextStartedService());
    }

    @Test
    public void mapCommandWithoutBaiduKeyAnswersError() {
        TDPActivity a = start();
        // With no Baidu key in the app's metadata, both map actions answer error.
        assertEquals("error", v1(a, "MapCommand", "action", "GET-NAME-FOR-LOC", "latitude", "22.3", "longitude", "114.2").get("result"));
        assertEquals("error", v1(a, "MapCommand", "action", "SEARCH-POI", "mode", "city", "city", "HK", "keyword", "tea").get("result"));
    }

    @Test
    public void mapCommandWithBaiduKeySearches() throws Exception {
        Bundle meta = new Bundle();
        meta.putString("com.baidu.lbsapi.API_KEY", "test-map-key");
        // The key goes into the metadata before the activity starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        TDPActivity a = start();

        // An empty latitude, a missing keyword and a missing action are each refused.
        assertEquals("error", v1(a, "MapCommand", "action", "GET-NAME-FOR-LOC", "latitude", "", "longitude", "114.2").get("result"));
        assertEquals("error", v1(a, "MapCommand", "action", "SEARCH-POI", "mode", "city", "city", "HK").get("result"));
        assertEquals("error", v1(a, "MapCommand").get("result"));
        // Here "success" only means the search was started; its outcome arrives as a notification.
        assertEquals("success", v1(a, "MapCommand", "action", "GET-NAME-FOR-LOC", "latitude", "22.3", "longitude", "114.2").get("result"));
        assertEquals("success", v1(a, "MapCommand", "action", "SEARCH-POI", "mode", "city", "city", "HK", "keyword", "tea").get("result"));
        // The searches answer (nothing found here) through notifications.
        ShadowLooper.idleMainLooper();
        ShadowEngine.drainGL(a);
        assertEquals("error", ShadowEngine.notifications("GET-NAME-FOR-LOC").get(0).get("result"));
        assertEquals("error", ShadowEngine.notifications("SEARCH-POI").get(0).get("result"));
    }

    @Test
    public void placeholdersAndScreenRecorderAnswer() {
        TDPActivity a = start();
        // The Twitter user id always answers error and carries no userId.
        Map<String, String> twitter = v1(a, "GetTwitterUserIdIfHave");
        assertEquals("error", twitter.get("result"));
        assertFalse(twitter.containsKey("userId"));
        for (String action : new String[]{"startBeaconMonitor", "stopBeaconMonitor", "startBeaconRanging", "stopBeaconRanging"}) {
            assertEquals("error", v1(a, "BeaconCommand", "action", action).get("result"));
        }

        // No surface yet, and nothing recording.
        String path = app.getCacheDir() + "/rec.mp4";
        assertEquals("error", v1(a, "ScreenRecorder", "action", "start", "path", path, "duration", "5").get("result"));
        assertEquals("error", v1(a, "ScreenRecorder", "action", "stop").get("result"));
        // The recorder needs the surface size, so the renderer is given one directly.
        a.getAegisGLView().getAegisRenderer().onSurfaceChanged(null, 640, 480);
        // A start without duration is refused even with a surface.
        assertEquals("error", v1(a, "ScreenRecorder", "action", "start", "path", path).get("result"));
        assertEquals("success", v1(a, "ScreenRecorder", "action", "start", "path", path, "duration", "5").get("result"));
        // A second start while one records is refused. (Stopping a recording needs the
        // encoder's input surface, which Robolectric's MediaCodec does not make.)
        assertEquals("error", v1(a, "ScreenRecorder", "action", "start", "path", path, "duration", "5").get("result"));
    }
}
