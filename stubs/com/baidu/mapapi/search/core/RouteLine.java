// Stand-in for the Baidu map SDK's RouteLine (the real SDK is not served here).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A route as the points it runs through (BD-09): the first is its start, the last its terminal. */
public abstract class RouteLine {
    private final List<LatLng> mPoints;

    protected RouteLine(List<LatLng> points) {
        mPoints = points;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
