package hk.com.belnozo.TDPKit.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import hk.com.belnozo.TDPKit.JNIHelper;
import hk.com.belnozo.TDPKit.ShadowEngine;
import hk.com.belnozo.TDPKit.TDPActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class BeaconGroupsTest {
    /**
     * Two Monitor and two Range groups. U1/1/2 is in both Monitor groups, the second group's U2
     * has no major or minor, and one Range beacon has no major.
     */
    private static final String XML = "<groups>"
            + "<group><type>Monitor</type>"
            + "<beacon><uuid>U1</uuid><major>1</major><minor>2</minor><range>5</range></beacon>"
            + "<beacon><uuid>U1</uuid><major>1</major><minor>3</minor><range>5</range></beacon>"
            + "<enter><on>Yes</on><title>Hi</title><text>Welcome</text><freq>once</freq><url>http://e</url></enter>"
            + "<exit><on>yes</on><title>Bye</title></exit>"
            + "<meta> <shop id=\"7\">A</shop> </meta></group>"
            + "<group><type>Monitor</type>"
            + "<beacon><uuid>U1</uuid><major>1</major><minor>2</minor><range>9</range></beacon>"
            + "<beacon><uuid>U2</uuid><range>9</range></beacon><meta/></group>"
            + "<group><type>Range</type>"
            + "<beacon><uuid>U3</uuid><major>7</major><minor>8</minor><range>1</range></beacon>"
            + "<beacon><uuid>U3</uuid><minor>9</minor><range>1</range></beacon></group>"
            + "<group><type>Range</type>"
            + "<beacon><uuid>U3</uuid><major>7</major><minor>9</minor><range>2</range></beacon></group>"
            + "</groups>";

    private TDPActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TDPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TDPActivity.class)).setup().get();
    }

    /** Stores a setting the way the engine does, through the activity's command dispatcher. */
    private void save(String key, String value) {
        Map<String, String> p = new HashMap<>();
        p.put("configFileName", "SystemCDMPref");
        p.put("key", key);
        p.put("value", value);
        assertEquals("success", activity.getJNIHelper().handleJNICommandV1("SaveToConfigFile", p).get("result"));
    }

    private static CBeaconRegion region(String type, String uuid, String major, String minor) {
        CBeaconRegion r = new CBeaconRegion();
        r.Type = type;
        r.uuid = uuid;
        r.major = major;
        r.minor = minor;
        return r;
    }

    @Test
    public void monitoringSettingsLoadAndAnswerLookups() {
        // Pairs of key suffix and value, each saved as SetBeaconInfoXml_<suffix>.
        String[] paths = {"xml", XML, "groupXPath", "/groups/group", "typeSubXPath", "type",
                "beaconSubXPath", "beacon", "beaconMajorSubXPath", "major", "beaconMinorSubXPath", "minor",
                "beaconMaxRangeSubXPath", "range"};
        for (int i = 0; i < paths.length; i += 2) {
            save("SetBeaconInfoXml_" + paths[i], paths[i + 1]);
        }
        // Notification paths are relative to a group, under a lower-case enter or exit element.
        for (String way : new String[] {"Enter", "Exit"}) {
            String tag = way.toLowerCase();
            save("SetBeaconInfoXml_notify" + way + "SubXPath", tag + "/on");
            save("SetBeaconInfoXml_notify" + way + "TitleSubXPath", tag + "/title");
            save("SetBeaconInfoXml_notify" + way + "ContentSubXPath", tag + "/text");
            save("SetBeaconInfoXml_notify" + way + "FreqSubXPath", tag + "/freq");
            save("SetBeaconInfoXml_notify" + way + "CdXmlUrlSubXPath", tag + "/url");
        }
        CBeaconGroups groups = new CBeaconGroups(activity);
        // A failed load leaves no regions.
        assertFalse(groups.loadMonitoringSettings()); // the uuid path is missing
        assertTrue(groups.getAllRegionsByType("Monitor").isEmpty());
        save("SetBeaconInfoXml_beaconUuidSubXPath", "uuid");
        assertTrue(groups.loadMonitoringSettings()); // the metadata path is optional
        save("SetBeaconInfoXml_metadataSubXPath", "meta");
        assertTrue(groups.loadMonitoringSettings()); // nothing monitors, so it reloads

        List<CBeaconRegion> monitor = groups.getAllRegionsByType("Monitor");
        assertEquals(3, monitor.size()); // U1/1/2 once
        // Regions keep the order in which they first appear, which puts U2 last.
        assertTrue(monitor.get(2).isEqualTo(region("Monitor", "U2", null, null)));
        List<CBeaconRegion> range = groups.getAllRegionsByType("Range");
        // The three U3 Range beacons collapse into one region: Range regions go by uuid alone.
        assertEquals(1, range.size());
        assertEquals("U3", range.get(0).uuid);
        // An unknown type gives null, not an empty list.
        assertNull(groups.getAllRegionsByType("Beacon"));

        CBeaconRegion u1 = region("Monitor", "U1", "1", "2");
        CBeaconGroup first = groups.findGroupForMonitorRegion(u1);
        // U1/1/2 resolves to the first group it appears in. The metadata is the inner XML of meta
        // without the surrounding spaces.
        assertEquals("<shop id=\"7\">A</shop>", groups.getRegionMetadata(u1));
        assertSame(first, groups.findGroupForMonitorRegion(region("Monitor", "U1", "1", "3")));
        CBeaconGroup second = groups.findGroupForMonitorRegion(region("Monitor", "U2", null, null));
        assertEquals("U2", second.Beacons.get(1).uuid);
        // A major that the stored beacon lacks does not match.
        assertNull(groups.findGroupForMonitorRegion(region("Monitor", "U2", "1", null)));
        assertNull(groups.getRegionMetadata(region("Monitor", "U2", null, null))); // <meta/>
        assertNull(groups.getRegionMetadata(range.get(0)));

        CBeaconNotification enter = groups.findMonitorRegionNotificationInfo(u1, "Enter");
        assertTrue(enter.Enable);
        assertEquals("Hi", enter.Title);
        assertEquals("Welcome", enter.Content);
        assertEquals("once", enter.Frequency);
        assertEquals("http://e", enter.CdXmlUrl);
        CBeaconNotification exit = groups.findMonitorRegionNotificationInfo(u1, "Exit");
        assertFalse(exit.Enable); // only "Yes" enables
        assertEquals("Bye", exit.Title);
        // Only "Enter" and "Exit" are known; any other name gives null.
        assertNull(groups.findMonitorRegionNotificationInfo(u1, "Stay"));
        // Range regions carry neither notifications nor metadata.
        assertNull(groups.findMonitorRegionNotificationInfo(range.get(0), "Enter"));

        List<CBeaconGroup> ranged = groups.findAllGroupsForRangeRegion(range.get(0));
        // Both Range groups hold U3 and come back in document order.
        assertEquals(2, ranged.size());
        // A Monitor region gives null, not an empty list.
        assertNull(groups.findAllGroupsForRangeRegion(u1));
        assertEquals("1", groups.findBeaconInRangeGroupByUUIDMajorMinor(ranged.get(0), "U3", "7", "8").maxRange);
        // Lookup needs uuid, major and minor all equal, so U3 without a major is not found by 7/9.
        assertNull(groups.findBeaconInRangeGroupByUUIDMajorMinor(ranged.get(0), "U3", "7", "9"));
        assertEquals("2", groups.findBeaconInRangeGroupByUUIDMajorMinor(ranged.get(1), "U3", "7", "9").maxRange);
        // Unlike the monitor lookup, a null major finds nothing here, though the group holds U3
        // with no major and minor 9.
        assertNull(groups.findBeaconInRangeGroupByUUIDMajorMinor(ranged.get(0), "U3", null, "9"));
        // A Monitor group never answers a range lookup.
        assertNull(groups.findBeaconInRangeGroupByUUIDMajorMinor(first, "U1", "1", "2"));

        save("SetBeaconInfoXml_xml", "<groups><group>");
        // Malformed XML fails the load and drops the regions loaded before.
        assertFalse(groups.loadMonitoringSettings());
        assertTrue(groups.getAllRegionsByType("Monitor").isEmpty());
    }

    @Test
    public void rangingSettingsLoadOnceWithDefaults() {
        CBeaconGroups groups = new CBeaconGroups(activity);
        assertTrue(groups.loadRangingSettings());
        // These are the defaults when nothing is saved.
        assertEquals("0", groups.strRangingTriggerInterval);
        assertEquals("near2far", groups.strSortRanging);

        save("EnableBeaconRanging_rangingTriggerInterval", "5");
        save("EnableBeaconRanging_sortRanging", "");
        // A second load on the same instance fails and keeps the old values; new settings reach
        // only a new instance.
        assertFalse(groups.loadRangingSettings());
        assertEquals("0", groups.strRangingTriggerInterval);

        groups = new CBeaconGroups(activity);
        assertTrue(groups.loadRangingSettings());
        assertEquals("5", groups.strRangingTriggerInterval);
        // An empty sort setting falls back to near2far.
        assertEquals("near2far", groups.strSortRanging);
    }

    @Test
    public void beaconCommandsAnswerErrorFromThePlaceholders() {
        JNIHelper jni = activity.getJNIHelper();
        for (String action : new String[] {"startBeaconMonitor", "stopBeaconMonitor",
                "startBeaconRanging", "stopBeaconRanging"}) {
            Map<String, String> p = new HashMap<>();
            p.put("action", action);
            // Every beacon command answers error.
            assertEquals("error", jni.handleJNICommandV1("BeaconCommand", p).get("result"));
        }
        CBeaconHelper helper = CBeaconHelper.getInstance();
        CBeaconMonitoring monitoring = new CBeaconMonitoring();
        CBeaconRanging ranging = new CBeaconRanging();
        assertEquals("error", monitoring.startMonitoring());
        assertEquals("error", ranging.startRanging());
        // Every start answers "error" and every init, stop and state query answers false.
        assertFalse(helper.init(activity) || helper.isMonitoring() || helper.isRanging()
                || monitoring.init(activity) || monitoring.stopMonitoring() || monitoring.isMonitoring()
                || ranging.stopRanging() || ranging.isRanging());
    }
}
