package hk.com.belnozo.TDPKit.stat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.mobstat.StatService;

import hk.com.belnozo.TDPKit.ShadowEngine;
import hk.com.belnozo.TDPKit.TDPActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Uses the StatService stub, whose static lists record every page and event handed on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class BaiduAppStatTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The lists are static and outlive a test, so they are cleared before each one.
        StatService.pageStarts.clear();
        StatService.pageEnds.clear();
        StatService.events.clear();
    }

    private CBaiduAppStat start() {
        return new CBaiduAppStat(Robolectric.buildActivity(TDPActivity.class,
                new Intent(app, TDPActivity.class)).setup().get());
    }

    /**
     * Takes keys and values in pairs; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            p.put(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    @Test
    public void withoutTheKeyEveryActionAnswersError() {
        CBaiduAppStat stat = start(); // the manifest's placeholder key
        assertEquals("error", stat.sendStat("startWithAppId", params()).get("result"));
        assertEquals("error", stat.sendStat("pageviewStartWithName", params("pageName", "home")).get("result"));
        assertEquals("error", stat.sendStat("logEvent", params("eventId", "e", "eventLabel", "l")).get("result"));
        assertTrue(StatService.pageStarts.isEmpty());
        assertTrue(StatService.events.isEmpty());
    }

    @Test
    public void withTheKeyPagesAndEventsReachTheStatService() {
        // The key is put into the metadata before start(), so it is in place when CBaiduAppStat is
        // built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BaiduMobAd_STAT_ID", "stat-1");
        CBaiduAppStat stat = start();

        assertEquals("success", stat.sendStat("startWithAppId", params()).get("result"));
        assertEquals("success", stat.sendStat("pageviewStartWithName", params("pageName", "home")).get("result"));
        assertEquals("success", stat.sendStat("pageviewEndWithName", params("pageName", "home")).get("result"));
        assertEquals("success", stat.sendStat("logEvent", params("eventId", "buy", "eventLabel", "shoes")).get("result"));
        // Missing or empty names still answer success but hand nothing on.
        assertEquals("success", stat.sendStat("pageviewStartWithName", params("pageName", "")).get("result"));
        assertEquals("success", stat.sendStat("pageviewEndWithName", params()).get("result"));
        assertEquals("success", stat.sendStat("logEvent", params("eventId", "buy")).get("result"));
        // An unknown action or no parameters answer error.
        assertEquals("error", stat.sendStat("flush", params()).get("result"));
        // A null parameter map still gets a reply, with result error, and no exception.
        assertEquals("error", stat.sendStat("logEvent", null).get("result"));

        // Only the calls with a non-empty name, and the event with both an id and a label, reach
        // StatService.
        assertEquals(Collections.singletonList("home"), StatService.pageStarts);
        assertEquals(Collections.singletonList("home"), StatService.pageEnds);
        assertEquals(1, StatService.events.size());
        assertArrayEquals(new String[] {"buy", "shoes"}, StatService.events.get(0));
    }
}
