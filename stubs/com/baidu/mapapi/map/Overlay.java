// Stand-in for the Baidu map SDK's Overlay (the real SDK is not served here).
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap mMap;

    /** Takes this overlay off its map. */
    public void remove() {
        if (mMap != null) mMap.removeOverlay(this);
        mMap = null;
    }
}
