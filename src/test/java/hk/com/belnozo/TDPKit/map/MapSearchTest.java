package hk.com.belnozo.TDPKit.map;

import static hk.com.belnozo.TDPKit.map.LocationServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.*;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;

import hk.com.belnozo.TDPKit.ShadowEngine;
import hk.com.belnozo.TDPKit.TDPActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;
import java.util.regex.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class MapSearchTest {
    /**
     * Names are given through %s. Latitude and longitude are captured with exactly seven decimals.
     */
    private static final String LOC = "<Location><Name>%s</Name><Latitude>(\\d+\\.\\d{7})</Latitude><Longitude>(\\d+\\.\\d{7})</Longitude></Location>";

    @Before
    public void setUp() throws Exception {
        ShadowEngine.reset();
        resetSingleton(CMapSearch.class);
        // The geocoder and POI stubs keep their entries across tests unless cleared.
        GeoCoder.clearAddresses();
        PoiSearch.clearPois();
    }

    /** Sets the Baidu map key meta-data, read when the activity is created. */
    static void baiduKey(String key) {
        Application app = RuntimeEnvironment.getApplication();
        // Must run before the activity is created, as the key is read then.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.baidu.lbsapi.API_KEY", key);
    }

    static LatLng toBaidu(double latitude, double longitude) {
        // Converts WGS-84 to Baidu coordinates, the form the stubs hand back.
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(latitude, longitude)).convert();
    }

    /** A WGS-84 position given back from Baidu coordinates, within about two metres. */
    static void assertAt(double latitude, double longitude, Object foundLatitude, Object foundLongitude) {
        // A tolerance of 0.00002° is about 111320 × 0.00002 ≈ 2.2 m in latitude.
        assertEquals(latitude, Double.parseDouble((String) foundLatitude), 0.00002);
        assertEquals(longitude, Double.parseDouble((String) foundLongitude), 0.00002);
    }

    private static String map(TDPActivity activity, String... keyValues) {
        return activity.getJNIHelper().handleJNICommandV1("MapCommand", params(keyValues)).get("result");
    }

    private static List<Map<String, String>> answers(TDPActivity activity, String type) throws InterruptedException {
        // Lets the search callback run, then drains the notifications it queued for the engine.
        ShadowLooper.idleMainLooper();
        ShadowEngine.drainGL(activity);
        return ShadowEngine.notifications(type);
    }

    @Test
    public void nameForLocationComesFromTheAddressFound() throws Exception {
        baiduKey("test-key");
        TDPActivity activity = startActivity();
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        detail.streetNumber = "8";
        detail.street = "Queen's Road";
        detail.city = "Hong Kong";
        GeoCoder.addAddress(toBaidu(22.2793, 114.1628), "8 Queen's Road", detail);

        String[] request = {"action", "GET-NAME-FOR-LOC", "latitude", "22.2793", "longitude", "114.1628"};
        assertEquals("success", map(activity, request));
        // Only one name lookup may be pending at a time.
        assertEquals("error", map(activity, request)); // one in flight
        assertEquals(params("type", "GET-NAME-FOR-LOC", "result", "success", "name", "8 Queen's Road",
                "streetNumber", "8", "streetName", "Queen's Road", "city", "Hong Kong"), answers(activity, "GET-NAME-FOR-LOC").get(0));

        // No address is stored for Shanghai, so the answer is an error. It is the second
        // notification, at index 1.
        assertEquals("success", map(activity, "action", "GET-NAME-FOR-LOC", "latitude", "31.2304", "longitude", "121.4737"));
        assertEquals(params("type", "GET-NAME-FOR-LOC", "result", "error"), answers(activity, "GET-NAME-FOR-LOC").get(1));
    }

    @Test
    public void poiSearchPagesThroughPoisInCsvOrXml() throws Exception {
        baiduKey("test-key");
        TDPActivity activity = startActivity();
        double[][] at = {{22.2793, 114.1628}, {22.2800, 114.1600}, {22.3193, 114.1694}};
        for (int i = 0; i < at.length; i++) {
            PoiInfo poi = new PoiInfo();
            poi.name = "Cafe " + i;
            poi.location = toBaidu(at[i][0], at[i][1]);
            PoiSearch.addPoi("Hong Kong", "cafe", poi);
        }
        String[] request = {"action", "SEARCH-POI", "mode", "city", "city", "Hong Kong", "keyword", "cafe", "itemsPerPage", "2"};

        // With 3 POIs and 2 per page, page 2 holds only the third, Cafe 2. Pages therefore count
        // from 1.
        assertEquals("success", map(activity, concat(request, "pageNo", "2")));
        assertEquals("error", map(activity, request)); // one in flight
        Map<String, String> csv = answers(activity, "SEARCH-POI").get(0);
        Matcher c = Pattern.compile("Cafe 2,(\\d+\\.\\d{7}),(\\d+\\.\\d{7})").matcher(csv.get("searchedLocs"));
        assertTrue(csv.toString(), c.matches() && csv.get("result").equals("success"));
        assertAt(22.3193, 114.1694, c.group(1), c.group(2));

        // Without pageNo the first page is returned, holding Cafe 0 and Cafe 1.
        assertEquals("success", map(activity, concat(request, "outputFormat", "xml")));
        String xml = answers(activity, "SEARCH-POI").get(1).get("searchedLocs");
        Matcher x = Pattern.compile("<Locations>" + String.format(LOC, "Cafe 0") + String.format(LOC, "Cafe 1") + "</Locations>").matcher(xml);
        assertTrue(xml, x.matches());
        assertAt(22.2793, 114.1628, x.group(1), x.group(2));
        assertAt(22.2800, 114.1600, x.group(3), x.group(4));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void poiNamesAndCoordinatesArriveIntactInTheFormatAskedFor() throws Exception {
        baiduKey("test-key");
        TDPActivity activity = startActivity();
        for (String name : new String[] {"Tea, \"Co\"", "A&B <C>"}) {
            PoiInfo poi = new PoiInfo();
            poi.name = name;
            poi.location = toBaidu(22.2793, 114.1628);
            PoiSearch.addPoi("Hong Kong", "tea", poi);
        }
        String[] request = {"action", "SEARCH-POI", "mode", "city", "city", "Hong Kong", "keyword", "tea"};
        assertEquals("success", map(activity, request));
        assertEquals("error", map(activity, concat(request, "outputFormat", "xml"))); // refused: the csv search keeps its format
        String n = "\\d+\\.\\d{7}", csv = answers(activity, "SEARCH-POI").get(0).get("searchedLocs");
        // CSV wraps a name holding a comma or quote in quotes and doubles each inner quote. Other
        // names stay bare.
        assertTrue(csv, csv.matches("\"Tea, \"\"Co\"\"\"," + n + "," + n + ",A&B <C>," + n + "," + n));
        assertEquals("success", map(activity, concat(request, "outputFormat", "xml")));
        String xml = answers(activity, "SEARCH-POI").get(1).get("searchedLocs");
        // XML escapes &, <, > and ".
        assertTrue(xml, xml.matches("<Locations>" + String.format(LOC, "Tea, &quot;Co&quot;") + String.format(LOC, "A&amp;B &lt;C&gt;") + "</Locations>"));
    }

    static String[] concat(String[] first, String... more) {
        String[] all = Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    @Test
    public void searchesAndMapNeedTheKeyAndAValidRequest() throws Exception {
        TDPActivity noKey = startActivity();
        assertEquals("error", map(noKey, "action", "GET-NAME-FOR-LOC", "latitude", "22.2793", "longitude", "114.1628"));
        assertEquals("error", map(noKey, "action", "SEARCH-POI", "mode", "city", "city", "Hong Kong", "keyword", "cafe"));
        // The map refuses INIT without a key, just as the searches do.
        assertEquals("error", new CBaiduMap(7L, noKey).execAction(params("action", "INIT", "x", "0", "y", "0", "w", "9", "h", "9")).get("result"));

        // Reset so that the singleton takes the new activity, which has the key.
        resetSingleton(CMapSearch.class);
        baiduKey("test-key");
        TDPActivity activity = startActivity();
        // Missing longitude.
        assertEquals("error", map(activity, "action", "GET-NAME-FOR-LOC", "latitude", "22.2793"));
        // Mode "nearby" is refused.
        assertEquals("error", map(activity, "action", "SEARCH-POI", "mode", "nearby", "city", "Hong Kong", "keyword", "cafe"));
        // Missing city.
        assertEquals("error", map(activity, "action", "SEARCH-POI", "mode", "city", "keyword", "cafe"));
        // Missing keyword.
        assertEquals("error", map(activity, "action", "SEARCH-POI", "mode", "city", "city", "Hong Kong"));
        // A valid request is accepted. With no POIs for "tea", the error comes later, in the
        // answer.
        assertEquals("success", map(activity, "action", "SEARCH-POI", "mode", "city", "city", "Hong Kong", "keyword", "tea"));
        assertEquals(params("type", "SEARCH-POI", "result", "error"), answers(activity, "SEARCH-POI").get(0));
    }
}
