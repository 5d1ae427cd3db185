// Stand-in for the part the Baidu map SDK's route overlays share (the real SDK is not served here).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

abstract class RouteOverlay extends OverlayManager {
    RouteLine mRouteLine;

    RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /** A start marker, a terminal marker and a line through the route's points. */
    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (mRouteLine == null || mRouteLine.getPoints().isEmpty()) return options;
        List<LatLng> points = mRouteLine.getPoints();
        options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()));
        options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()));
        if (points.size() > 1) options.add(new PolylineOptions().points(points));
        return options;
    }

    /** The start icon; null keeps the stock one. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** The terminal icon; null keeps the stock one. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /** Route markers do nothing when clicked. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
