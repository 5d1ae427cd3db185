// Stand-in for the Baidu map SDK's PoiInfo (the real SDK is not served here).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    /** In Baidu coordinates (BD-09). */
    public LatLng location;
}
