// Stand-in for the Baidu map SDK's MapStatusUpdate (the real SDK is not served here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/** A new zoom, or (when bounds is set) a new region. */
public final class MapStatusUpdate {
    final float zoom;
    final LatLngBounds bounds;

    MapStatusUpdate(float zoom, LatLngBounds bounds) {
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
