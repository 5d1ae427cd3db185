package hk.com.belnozo.TDPKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import hk.com.belnozo.TDPKit.Social.CJPushHelper;
import hk.com.belnozo.TDPKit.map.TDPService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * Broadcasts are sent the way JPush delivers them, then checked through what the app starts,
 * clears or tells the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class JPushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<TDPActivity> controller;
    private TDPActivity activity;

    @Before
    public void setUp() {
        ShadowEngine.reset();
        // The JPushInterface fields are static, so every test resets them.
        JPushInterface.registrationId = "";
        JPushInterface.initContext = null;
        JPushInterface.clearedNotificationIds.clear();
    }

    private void start() {
        controller = Robolectric.buildActivity(TDPActivity.class,
                new Intent(app, TDPActivity.class)).setup();
        activity = controller.get();
    }

    /** Sends a JPush broadcast to the app as the JPush service does, and runs the receivers. */
    private void push(String action, Bundle extras) {
        // Category and package are both the app's own, so only its receivers get the broadcast;
        // idling the main looper runs them.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registration notifications reach the engine through the main looper and then the GL queue,
     * so both are run first.
     */
    private List<Map<String, String>> registrations() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowEngine.drainGL(activity);
        return ShadowEngine.notifications("registration");
    }

    private static Bundle extras(String... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            b.putString(pairs[i], pairs[i + 1]);
        }
        return b;
    }

    @Test
    public void registrationReachesTheEngine() throws Exception {
        start();
        push(JPushInterface.ACTION_REGISTRATION_ID, extras(JPushInterface.EXTRA_REGISTRATION_ID, "rid-1"));
        Map<String, String> n = registrations().get(0);
        assertEquals("rid-1", n.get("regid"));
        assertEquals("production", n.get("regtype"));
        assertEquals(java.util.Locale.getDefault().getLanguage(), n.get("language"));
        assertEquals("jpush", n.get("notificationProvider"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents(); // the id stays inside the app
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
    }

    @Test
    public void locationMessageStartsTheServiceAndOthersAreDropped() {
        ShadowApplication shadowApp = shadowOf(app);
        String inRange = "{\"type\":\"report-location-in-range\",\"latitude\":\"22.3\",\"longitude\":\"114.1\",\"distance\":\"50\"}";
        // Only the message text "silent-notif" with a report-location-in-range extra starts the
        // service.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, extras(JPushInterface.EXTRA_MESSAGE, "silent-notif",
                JPushInterface.EXTRA_EXTRA, inRange));
        Intent service = shadowApp.getNextStartedService();
        assertEquals(TDPService.class.getName(), service.getComponent().getClassName());
        assertEquals("report-location-in-range", service.getStringExtra("type"));
        assertEquals("22.3", service.getStringExtra("latitude"));
        assertEquals("50", service.getStringExtra("distance"));
        // "yes" when no service is running, so the service stops itself after reporting; "no" when
        // one is already running.
        assertEquals("yes", service.getStringExtra("stopSelf"));

        // A running service is told to keep going.
        ServiceController<TDPService> running = Robolectric.buildService(TDPService.class).create();
        // The service is destroyed in any case, so the checks below run with none running.
        try {
            push(JPushInterface.ACTION_MESSAGE_RECEIVED, extras(JPushInterface.EXTRA_MESSAGE, "silent-notif",
                    JPushInterface.EXTRA_EXTRA, inRange));
            assertEquals("no", shadowApp.getNextStartedService().getStringExtra("stopSelf"));
        } finally {
            running.destroy();
        }

        // Another message text, another type, no extras: nothing starts.
        for (Bundle dropped : Arrays.asList(
                extras(JPushInterface.EXTRA_MESSAGE, "hello", JPushInterface.EXTRA_EXTRA, inRange),
                extras(JPushInterface.EXTRA_MESSAGE, "silent-notif", JPushInterface.EXTRA_EXTRA, "{\"type\":\"other\"}"),
                extras(JPushInterface.EXTRA_MESSAGE, "silent-notif"))) {
            push(JPushInterface.ACTION_MESSAGE_RECEIVED, dropped);
            assertNull(shadowApp.getNextStartedService());
        }
    }

    @Test
    public void notificationIsClearedOnlyWhileTheActivityIsInFront() {
        start();
        Bundle b = new Bundle();
        b.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 42);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, b);
        // The notification is cleared only while the activity is resumed; after pause the same id
        // is not cleared again.
        assertEquals(Arrays.asList(42), JPushInterface.clearedNotificationIds);

        controller.pause();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, b);
        assertEquals(Arrays.asList(42), JPushInterface.clearedNotificationIds);
    }

    @Test
    public void openedNotificationStartsTheActivityWithItsBundle() {
        // No activity is running here: opening a notification starts one.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras(JPushInterface.EXTRA_ALERT, "hi",
                JPushInterface.EXTRA_EXTRA, "{\"page\":\"news\"}"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TDPActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("jpush", opened.getStringExtra("notificationProvider"));
        assertEquals("hi", opened.getStringExtra(JPushInterface.EXTRA_ALERT));
        assertEquals("{\"page\":\"news\"}", opened.getStringExtra(JPushInterface.EXTRA_EXTRA));
        // The flags must be exactly these two.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
    }

    @Test
    public void reconnectRebroadcastsTheStoredIdAndOtherActionsAreOnlyLogged() throws Exception {
        start();
        Bundle connected = new Bundle();
        connected.putBoolean(JPushInterface.EXTRA_CONNECTION_CHANGE, true);
        // A connect with no stored id sends nothing; a lost connection and the rich-push callback
        // only log.
        push(JPushInterface.ACTION_CONNECTION_CHANGE, connected); // no stored id yet
        JPushInterface.registrationId = "rid-2";
        Bundle lost = new Bundle();
        lost.putBoolean(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        push(JPushInterface.ACTION_CONNECTION_CHANGE, lost);
        push(JPushInterface.ACTION_RICHPUSH_CALLBACK, extras(JPushInterface.EXTRA_EXTRA, "x"));
        assertTrue(registrations().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());

        // Reconnecting with a stored id sends it to the engine once.
        push(JPushInterface.ACTION_CONNECTION_CHANGE, connected);
        List<Map<String, String>> sent = registrations();
        assertEquals(1, sent.size());
        assertEquals("rid-2", sent.get(0).get("regid"));
    }

    @Test
    public void helperInitialisesJPushOnlyWithARealKey() {
        start(); // the manifest's placeholder key
        assertNull(JPushInterface.initContext);
        // initialize answers true even when the placeholder key kept JPush from being initialised.
        assertTrue(new CJPushHelper(activity).initialize());

        // The key is changed before the second start; that start initialises JPush with the
        // application context.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("JPUSH_APPKEY", "key-1");
        start();
        assertSame(app, JPushInterface.initContext);
    }

    @Test
    public void helperOpensTheResidentActivityWithTheFlattenedExtras() {
        start();
        CJPushHelper helper = new CJPushHelper(activity);
        // The alert arrives as "ALERT", and the extra JSON is flattened into string extras, so the
        // number 7 becomes "7".
        assertTrue(helper.processNotification(extras(JPushInterface.EXTRA_ALERT, "hi",
                JPushInterface.EXTRA_EXTRA, "{\"page\":\"news\",\"id\":7}")));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TDPResidentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("jpush", opened.getStringExtra("notificationProvider"));
        assertEquals("hi", opened.getStringExtra("ALERT"));
        assertEquals("news", opened.getStringExtra("page"));
        assertEquals("7", opened.getStringExtra("id"));

        // An alert and a JSON extra are both required; if either is missing or not JSON, nothing
        // starts.
        assertFalse(helper.processNotification(extras(JPushInterface.EXTRA_EXTRA, "{}")));
        assertFalse(helper.processNotification(extras(JPushInterface.EXTRA_ALERT, "hi")));
        assertFalse(helper.processNotification(extras(JPushInterface.EXTRA_EXTRA, "not json")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
