package hk.com.belnozo.TDPKit.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.location.*;

import com.sun.net.httpserver.HttpServer;

import hk.com.belnozo.TDPKit.ShadowEngine;
import hk.com.belnozo.TDPKit.TDPActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;

/** CLocationManager and TDPService, and the reports they send through CReportServer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class LocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private ShadowLocationManager location;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        ShadowEngine.reset();
        resetSingleton(CLocationManager.class);
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Port 0 takes any free port, and backlog 0 takes the system default. The server listens
        // on loopback only.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes());
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            // recorded once answered, so the server may stop once the test has read it
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for exchanges still open.
        server.stop(0);
    }

    /** The singletons keep the first activity; each test starts its own. */
    static void resetSingleton(Class<?> type) throws Exception {
        // Each class passed in must have a static field named exactly "_instance". The null target
        // works because the field is static.
        Field instance = type.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static TDPActivity startActivity() {
        return Robolectric.buildActivity(TDPActivity.class, new Intent(RuntimeEnvironment.getApplication(), TDPActivity.class)).setup().get();
    }

    static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Pairs are read as key, value. An odd count throws on the last key, and a repeated key
        // keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        return params;
    }

    private static void pref(String key, String value) {
        // commit writes synchronously, so a read straight after sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("SystemCDMPref", 0).edit().putString(key, value).commit();
    }

    /** Event, Enable, HttpMethod, Url, PostData of a report server. */
    private static void saveServer(int index, String... values) {
        // Values must come in this order, and fewer than five throws.
        String[] names = {"Event", "Enable", "HttpMethod", "Url", "PostData"};
        for (int i = 0; i < names.length; i++) pref("_Root_UserLocationTracking_ReportServer" + index + "_" + names[i], values[i]);
    }

    /**
     * Returns null when nothing arrives within the time allowed.
     */
    private String next(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    private static String gps(TDPActivity activity, String action) {
        return activity.getJNIHelper().handleJNICommandV1("GPSCommand", params("action", action)).get("result");
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void eachFixReachesTheEngineAndTheEnabledServersUntilStopped() throws Exception {
        // Reports go out one after another, so one to the disabled server 1 would come first.
        saveServer(1, "EnabledByUser", "No", "Get", base + "/off", "");
        saveServer(2, "EnabledByUser", "Yes", "Get", base + "/get?lat=%latitude&lng=%longitude", "");
        saveServer(3, "EnabledByUser", "Yes", "Post", base + "/post", "la=%latitude&lo=%longitude");
        TDPActivity activity = startActivity();
        // The system's part: the service is created for the start and handed to the bind.
        ServiceController<TDPService> service = Robolectric.buildService(TDPService.class);
        // The binder is registered before the start so that the bind the start makes receives this
        // service.
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, TDPService.class), service.get().onBind(null));
        assertEquals("success", gps(activity, "start"));
        assertEquals(TDPService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // Created only after the start asked for it, as the system would do.
        service.create();
        ShadowLooper.idleMainLooper(); // the bind connects

        location.simulateLocation(fix(22.3193, 114.1694));
        ShadowLooper.idleMainLooper();
        // Notifications to the engine are queued and reach ShadowEngine only once drained.
        ShadowEngine.drainGL(activity);
        assertEquals(Collections.singletonList(params("type", "LocationService", "latitude", "22.3193", "longitude", "114.1694")),
                ShadowEngine.notifications("LocationService"));
        // Order matters here: server 2's GET must come before server 3's POST. 10 s is only an
        // upper bound on the wait.
        assertEquals("GET /get?lat=22.3193&lng=114.1694", next(10000));
        assertEquals("POST /post la=22.3193&lo=114.1694", next(10000));

        assertEquals("success", gps(activity, "stop"));
        assertEquals(TDPService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        // Stop unbinds exactly once.
        assertEquals(1, shadowApp.getUnboundServiceConnections().size());
        service.destroy();
        // After destroy, no location listener may remain registered.
        assertTrue(location.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void powerSavingTracksWithGpsWhileTheNetworkIsOff() throws Exception {
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        saveServer(1, "EnabledByUser", "Yes", "Get", base + "/gps?lat=%latitude", "");
        ServiceController<TDPService> service = Robolectric.buildService(TDPService.class);
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, TDPService.class), service.get().onBind(null));
        assertEquals("success", gps(startActivity(), "start"));
        service.create();
        Location fix = fix(22.3193, 114.1694);
        // Only GPS is enabled, so the fix must come from the GPS provider.
        fix.setProvider(LocationManager.GPS_PROVIDER);
        location.simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals("GET /gps?lat=22.3193", next(10000));
    }

    /** Sends the JPush silent message, then plays the system's part for the service start it asks for. */
    private void inRangeMessage(String latitude) {
        // The category must be the app's package name for the broadcast to reach the app's
        // receiver.
        Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName());
        message.putExtra("cn.jpush.android.MESSAGE", "silent-notif");
        message.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"report-location-in-range\",\"latitude\":\""
                + latitude + "\",\"longitude\":\"114.1694\",\"distance\":\"1000\"}");
        app.sendBroadcast(message);
        ShadowLooper.idleMainLooper();
        Intent start = shadowApp.getNextStartedService();
        assertEquals("yes", start.getStringExtra("stopSelf"));
        // Start flags 0 and start id 1, as one system start would deliver.
        ServiceController<TDPService> service = Robolectric.buildService(TDPService.class, start).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void inRangeMessageReportsTheLastFixOnlyWithinDistance() throws Exception {
        saveServer(1, "EnabledByUser", "Yes", "Get", base + "/track", "");
        saveServer(2, "report-location-in-range", "Yes", "Get", base + "/range?lat=%latitude&lng=%longitude", "");
        startActivity();
        // Set after the activity starts; the in-range message reports this stored fix.
        location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(22.3193, 114.1694));
        inRangeMessage("22.40");  // about 9 km away: nothing is sent
        inRangeMessage("22.32");  // about 80 m away
        // Only server 2, whose event is report-location-in-range, is told. Server 1's
        // EnabledByUser event does not fire for the message. The difference 22.40 − 22.3193 =
        // 0.0807° is about 9 km, beyond the 1000 m distance, while 0.0007° is about 78 m, within
        // it.
        assertEquals("GET /range?lat=22.3193&lng=114.1694", next(10000));
        // A 200 ms wait confirms that no second request follows.
        assertNull(next(200));
    }

    @Test
    public void startNeedsAProviderAndLifecycleFollowsYesIfActive() {
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With neither provider enabled, start fails and no service is asked for.
        assertEquals("error", gps(startActivity(), "start"));
        assertNull(shadowApp.getNextStartedService());

        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        pref("_Root_UserLocationTracking_Enable", "YesIfActive");
        ActivityController<TDPActivity> controller = Robolectric.buildActivity(TDPActivity.class, new Intent(app, TDPActivity.class)).create();
        // create alone binds, before any start or resume.
        assertEquals(1, shadowApp.getBoundServiceConnections().size()); // onAppStart
        // Cleared so that the next check sees only what resume starts.
        shadowApp.clearStartedServices();
        controller.start().resume();
        assertNotNull(shadowApp.getNextStartedService());
        controller.pause();
        // Under YesIfActive, pause unbinds.
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());

        pref("_Root_UserLocationTracking_Enable", "Yes");
        controller.resume().pause();
        assertNull(shadowApp.getNextStartedService());
        // With "Yes", resume starts nothing and pause unbinds nothing more. The single unbind
        // counted is the earlier one.
        assertEquals(1, shadowApp.getUnboundServiceConnections().size());
    }

    private static String text(CUserLocationTrackingSetting t) {
        return t.Enable + " " + t.Mode + " " + t.fDistanceFilter;
    }

    @Test
    public void unreadableDistanceFilterFallsBackTo100() {
        // Both an empty value and a non-numeric value read as 100.
        for (String stored : new String[] {"", "far"}) {
            pref("_Root_UserLocationTracking_DistanceFilter", stored);
            assertEquals("No PowerSaving 100.0", text(new CSysetmCDMPref(app).getUserLocationTrackingSetting()));
        }
    }

    private static String text(CReportServerSetting s) {
        return s.Event + " " + s.Enable + " " + s.Url + " " + s.HttpMethod + " " + s.PostData;
    }

    @Test
    public void settingAndReportRules() throws Exception {
        CSysetmCDMPref prefs = new CSysetmCDMPref(app);
        // Defaults with nothing stored: No, PowerSaving, 100.
        assertEquals("No PowerSaving 100.0", text(prefs.getUserLocationTrackingSetting()));
        // Only report servers 1 to 5 exist; 0 and 6 give null.
        assertNull(prefs.getReportServerSetting(0));
        assertNull(prefs.getReportServerSetting(6));
        // An unsaved server reads as EnabledByUser, disabled, with empty Url and PostData and
        // method Get.
        assertEquals("EnabledByUser false  Get ", text(prefs.getReportServerSetting(5)));
        pref("_Root_UserLocationTracking_Enable", "yes");
        pref("_Root_UserLocationTracking_Mode", "Standard");
        pref("_Root_UserLocationTracking_DistanceFilter", "-3");
        saveServer(1, "Other", "true", "POST", "u", "d");
        // Only exact values are taken: "yes" reads as No, and a negative filter reads as 100.
        assertEquals("No Standard 100.0", text(prefs.getUserLocationTrackingSetting()));
        // "true" reads as false and "POST" as Get, while Event, Url and PostData are kept as
        // stored.
        assertEquals("Other false u Get d", text(prefs.getReportServerSetting(1)));

        // Runs the report task inline, so the request is made before sendReport returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CReportServer report = new CReportServer();
        report.setClientInfo("", "2", "m", "s");
        // %latitude and %longitude are replaced by the last two arguments. The empty goqo
        // parameters are filled in from setClientInfo, and an empty id keeps http.
        assertTrue(report.sendReport("Get", base + "/c?goqoId=&goqoVer=&goqoModel=&goqoSessionId=&at=%latitude,%longitude", "", "1.5", "2.5"));
        assertEquals("GET /c?goqoId=&goqoVer=2&goqoModel=m&goqoSessionId=s&at=1.5,2.5", next(10000));
        // A goqoId switches to https. That request is held back: under Robolectric, Android's own
        // Apache classes stand in the way of httpclient's SSL socket factory.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        report.setClientInfo("id7", null, null, null);
        assertTrue(report.sendReport("Get", "http://127.0.0.1:1/c?goqoId=", "", "1.5", "2.5"));
        assertTrue(ShadowLog.getLogsForTag(CReportServer.TAG).stream()
                .anyMatch(log -> log.msg.equals("sendReport::finalReportUrl : https://127.0.0.1:1/c?goqoId=id7")));
        // Only Get and Post are accepted.
        assertFalse(report.sendReport("Put", base + "/put", "", "1.5", "2.5"));
        assertFalse(report.sendReport("Get", "", "", "1.5", "2.5"));
        // Post refuses null PostData.
        assertFalse(report.sendReport("Post", base + "/post", null, "1.5", "2.5"));
    }
}
