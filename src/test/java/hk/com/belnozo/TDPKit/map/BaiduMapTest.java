package hk.com.belnozo.TDPKit.map;

import static hk.com.belnozo.TDPKit.map.LocationServiceTest.*;
import static hk.com.belnozo.TDPKit.map.MapSearchTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.*;

import hk.com.belnozo.TDPKit.ShadowEngine;
import hk.com.belnozo.TDPKit.TDPActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEngine.class, BaiduMapTest.ShadowCBaiduMap.class})
public class BaiduMapTest {
    /** Records what reaches CBaiduMap's native callbacks. */
    @Implements(CBaiduMap.class)
    public static class ShadowCBaiduMap {
        /**
         * Callbacks can arrive on the GL thread as well as the main thread, so every access locks
         * the list.
         */
        static final List<List<Object>> calls = new ArrayList<>();

        private static void record(Object... call) {
            synchronized (calls) {
                calls.add(asList(call));
            }
        }

        @Implementation protected void onLongPress(long map, String lat, String lng) { record("onLongPress", map, lat, lng); }
        @Implementation protected void onAnnotationSelect(long map, String id, String lat, String lng) { record("onAnnotationSelect", map, id, lat, lng); }
        @Implementation protected void onCalloutClick(long map, String id) { record("onCalloutClick", map, id); }
        @Implementation protected void onRegionChangeReady(long map, String lat, String lng, String latDelta, String lngDelta) {
            record("onRegionChangeReady", map, lat, lng, latDelta, lngDelta);
        }
        @Implementation protected void onAddRouteResult(long map, String result) { record("onAddRouteResult", map, result); }
        @Implementation protected void onAddAnnotationResult(long map, String id, String result) { record("onAddAnnotationResult", map, id, result); }
    }

    private TDPActivity activity;
    private CBaiduMap map;

    @Before
    public void setUp() {
        ShadowEngine.reset();
        ShadowCBaiduMap.calls.clear();
        // Clears routes queued by earlier tests.
        RoutePlanSearch.clearRoutes();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // icons load at once
        baiduKey("test-key");
        activity = startActivity();
        // Handle 7 comes back as the first argument of every callback.
        map = new CBaiduMap(7L, activity);
    }

    // Turns key/value pairs into the action's parameters and returns its "result".
    private String exec(String... keyValues) {
        return map.execAction(params(keyValues)).get("result");
    }

    // Places the map at x 10, y 20, 300 by 200, with any extra pairs appended.
    private BaiduMap init(String... more) {
        assertEquals("success", exec(concat(new String[] {"action", "INIT", "x", "10", "y", "20", "w", "300", "h", "200"}, more)));
        return activity.GetBaiduMapHelper().mMapView.getMap();
    }

    /** The native callbacks of that name made since the last look, once the looper and GL thread ran. */
    private List<List<Object>> callbacks(String name) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        ShadowEngine.drainGL(activity);
        List<List<Object>> made = new ArrayList<>();
        synchronized (ShadowCBaiduMap.calls) {
            for (List<Object> call : ShadowCBaiduMap.calls) if (call.get(0).equals(name)) made.add(call.subList(1, call.size()));
            ShadowCBaiduMap.calls.clear();
        }
        return made;
    }

    private static void assertBaidu(LatLng expected, LatLng found) {
        assertEquals(expected.latitude, found.latitude, 0.00001);
        assertEquals(expected.longitude, found.longitude, 0.00001);
    }

    @Test
    public void mapViewFollowsActionsAndReportsRegions() throws Exception {
        // Called off the UI thread, as the engine does, the answer is still the action's own.
        assertEquals("error", ShadowEngine.offUiThread(() -> map.execAction(params("action", "INIT", "x", "10", "y", "20", "w", "300"))).get("result"));
        BaiduMap baidu = init("zoomEnabled", "no", "latitudeCenter", "22.3", "longitudeCenter", "114.17", "latitudeDelta", "0.2", "longitudeDelta", "0.2");
        MapView view = activity.GetBaiduMapHelper().mMapView;
        assertSame(activity.getRelativeLayout(), view.getParent());
        assertFalse(baidu.getUiSettings().isZoomGesturesEnabled());
        // Once laid out, the map shows the region asked for; regions are reported in WGS-84.
        List<Object> region = callbacks("onRegionChangeReady").get(0);
        assertEquals(7L, region.get(0));
        assertAt(22.3, 114.17, region.get(1), region.get(2));
        assertEquals(0.2, Double.parseDouble((String) region.get(3)), 0.00001);

        assertEquals("success", exec("action", "SET-VISIBLE", "value", "no"));
        // Hiding the map also pauses the MapView, and showing it resumes it.
        assertEquals(View.INVISIBLE + " paused", view.getVisibility() + " " + view.getState());
        assertEquals("success", exec("action", "SET-VISIBLE", "value", "yes"));
        assertEquals(View.VISIBLE + " resumed", view.getVisibility() + " " + view.getState());
        assertEquals("success", exec("action", "UPDATE-POSITION", "x", "1", "y", "2", "w", "30", "h", "40"));
        assertEquals(2, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin);
        assertEquals("success", exec("action", "SET-PROPERTY", "zoomEnabled", "yes", "rotateEnabled", "no"));
        assertTrue(baidu.getUiSettings().isZoomGesturesEnabled() && !baidu.getUiSettings().isRotateGesturesEnabled());
        assertEquals("success", exec("action", "SET-REGION", "latitudeCenter", "22.28", "longitudeCenter", "114.16",
                "latitudeDelta", "0.1", "longitudeDelta", "0.1"));
        // Regions are given in WGS-84 and set on the map in Baidu coordinates.
        assertBaidu(toBaidu(22.28, 114.16), baidu.getMapStatus().bound.getCenter());
        region = callbacks("onRegionChangeReady").get(0);
        assertAt(22.28, 114.16, region.get(1), region.get(2));

        // After DESTROY the view is detached and destroyed, and later actions answer error.
        assertEquals("success", exec("action", "DESTROY"));
        assertNull(view.getParent());
        assertNull(activity.GetBaiduMapHelper().mMapView);
        assertEquals("destroyed", view.getState());
        assertEquals("error", exec("action", "SET-VISIBLE", "value", "yes"));
    }

    // Writes an 8 by 8 PNG to the cache dir and returns its path.
    private String image(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void annotationsShowAndReportTheirEvents() throws Exception {
        BaiduMap baidu = init();
        // Images are comma-separated; two paths give a marker with two icons.
        String[] a1 = {"action", "ADD-ANNOTATION", "annotationId", "a1", "images", image("a.png") + "," + image("b.png"),
                "w", "32", "h", "32", "latitude", "22.2793", "longitude", "114.1628"};
        assertEquals("success", exec(concat(a1, "title", "Pier", "calloutClickEnabled", "yes")));
        assertEquals("error", exec(a1));
        // Only the rejected duplicate id reports here; the first, successful add sends no result
        // callback.
        assertEquals(asList(asList(7L, "a1", "error")), callbacks("onAddAnnotationResult"));
        Marker marker = (Marker) baidu.getOverlays().get(0);
        assertEquals(2, marker.getIcons().size());
        assertBaidu(toBaidu(22.2793, 114.1628), marker.getPosition());

        assertTrue(baidu.getOnMarkerClickListener().onMarkerClick(marker));
        List<Object> select = callbacks("onAnnotationSelect").get(0);
        assertEquals(asList(7L, "a1"), select.subList(0, 2));
        assertAt(22.2793, 114.1628, select.get(2), select.get(3));
        // Tapping the callout of the selected annotation reports the annotation id.
        baidu.getInfoWindow().listener.onInfoWindowClick();
        assertEquals(asList(asList(7L, "a1")), callbacks("onCalloutClick"));
        // The long press is given in Baidu coordinates and reported in WGS-84.
        baidu.getOnMapLongClickListener().onMapLongClick(toBaidu(22.3193, 114.1694));
        List<Object> press = callbacks("onLongPress").get(0);
        assertAt(22.3193, 114.1694, press.get(1), press.get(2));

        assertEquals("success", exec("action", "SET-ANNOTATION-COORDINATES", "annotationId", "a1", "latitude", "22.30", "longitude", "114.17", "animation", "no"));
        assertBaidu(toBaidu(22.30, 114.17), marker.getPosition());
        assertEquals("success", exec("action", "REMOVE-ANNOTATION", "annotationId", "a1"));
        assertTrue(baidu.getOverlays().isEmpty());
        // Removing the annotation also closes its info window.
        assertNull(baidu.getInfoWindow());
        assertEquals("error", exec("action", "REMOVE-ANNOTATION", "annotationId", "a1"));
        // With no annotations left, removing all answers error.
        assertEquals("error", exec("action", "REMOVE-ALL-ANNOTATIONS"));
        exec(a1);
        // The re-added marker appears only once the main looper runs; then remove-all succeeds.
        ShadowLooper.idleMainLooper();
        assertEquals("success", exec("action", "REMOVE-ALL-ANNOTATIONS"));
        assertTrue(baidu.getOverlays().isEmpty());
    }

    @Test
    public void failedOrStaleImageTasksFreeTheIdAndLeaveNoStrayMarker() throws Exception {
        BaiduMap baidu = init();
        String[] a1 = {"action", "ADD-ANNOTATION", "annotationId", "a1", "w", "8", "h", "8", "latitude", "22.3", "longitude", "114.2"};
        // An unreachable image still answers success; the failure comes later as an error
        // callback.
        assertEquals("success", exec(concat(a1, "images", "http://127.0.0.1:1/a.png")));
        assertEquals(asList(asList(7L, "a1", "error")), callbacks("onAddAnnotationResult"));
        // The failed task frees the id, so the same id is accepted again.
        assertEquals("success", exec(concat(a1, "images", image("a.png"))));
        // Removed and added again before the first task's images arrive: only the second draws.
        assertEquals("success", exec("action", "REMOVE-ALL-ANNOTATIONS"));
        assertEquals("success", exec(concat(a1, "images", image("a.png"))));
        ShadowLooper.idleMainLooper();
        assertEquals(1, baidu.getOverlays().size());
        assertEquals("success", exec("action", "REMOVE-ANNOTATION", "annotationId", "a1"));
        assertTrue(baidu.getOverlays().isEmpty());
    }

    // Takes WGS-84 latitude and longitude pairs and returns Baidu points.
    private static List<LatLng> line(double... wgs) {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < wgs.length; i += 2) points.add(toBaidu(wgs[i], wgs[i + 1]));
        return points;
    }

    private List<Object> routeResults() throws InterruptedException {
        List<Object> results = new ArrayList<>();
        for (List<Object> call : callbacks("onAddRouteResult")) results.add(call.get(1));
        return results;
    }

    @Test
    public void routesAreDrawnForEachModeOneAtATime() throws Exception {
        BaiduMap baidu = init();
        // Queued results for driving, walking and public transport searches.
        RoutePlanSearch.addRoute(new DrivingRouteLine(line(22.2793, 114.1628, 22.30, 114.165, 22.3193, 114.1694)));
        RoutePlanSearch.addRoute(new WalkingRouteLine(line(22.2793, 114.1628, 22.3193, 114.1694)));
        RoutePlanSearch.addRoute(new TransitRouteLine(line(22.2793, 114.1628, 22.3193, 114.1694)));
        String[] trip = {"action", "ADD-ROUTE", "source", "22.2793,114.1628", "destination", "22.3193,114.1694"};

        assertEquals("success", exec(concat(trip, "mode", "car", "stops", "22.30,114.165")));
        // A second request while one is pending answers error and reports error before the first
        // one's success.
        assertEquals("error", exec(concat(trip, "mode", "walk"))); // one in flight
        assertEquals(asList("error", "success"), routeResults());
        // The route line is the third overlay; the car route has the stop as its middle point.
        assertEquals(3, ((Polyline) baidu.getOverlays().get(2)).getPoints().size());
        // A new route replaces the previous one.
        assertEquals("success", exec(concat(trip, "mode", "walk")));
        assertEquals(asList("success"), routeResults());
        assertEquals(2, ((Polyline) baidu.getOverlays().get(2)).getPoints().size());
        // Public transport without a city is refused and reports error.
        assertEquals("error", exec(concat(trip, "mode", "publicTransport")));
        assertEquals("success", exec(concat(trip, "mode", "publicTransport", "city", "Hong Kong")));
        assertEquals(asList("error", "success"), routeResults());
        // Still three overlays, since each route replaces the one before.
        assertEquals(3, baidu.getOverlays().size());
        // Annotation taps reach the engine while a route is shown and after it is removed.
        exec("action", "ADD-ANNOTATION", "annotationId", "a1", "images", image("a.png"), "w", "8", "h", "8", "latitude", "22.3", "longitude", "114.2");
        ShadowLooper.idleMainLooper();
        // The annotation is added after the three route overlays.
        Marker marker = (Marker) baidu.getOverlays().get(3);
        assertTrue(baidu.getOnMarkerClickListener().onMarkerClick(marker));

        assertEquals("error", exec(concat(trip, "mode", "bike")));
        assertEquals("error", exec("action", "ADD-ROUTE", "source", "22.2793", "destination", "22.3193,114.1694", "mode", "car"));
        assertEquals("success", exec("action", "ADD-ROUTE", "source", "22.2793,114.1628", "destination", "31.2304,121.4737", "mode", "car"));
        // A bike mode and a source without longitude are refused at once. The route to the far
        // destination is accepted, yet its result is an error.
        assertEquals(asList("error", "error", "error"), routeResults());
        assertEquals("success", exec("action", "REMOVE-ROUTE"));
        // Removing the route leaves only the annotation.
        assertEquals(asList(marker), baidu.getOverlays());
        assertTrue(baidu.getOnMarkerClickListener().onMarkerClick(marker));
        // The first tap's callback was cleared by routeResults, so only the tap after removal is
        // counted.
        assertEquals(1, callbacks("onAnnotationSelect").size());
    }
}
