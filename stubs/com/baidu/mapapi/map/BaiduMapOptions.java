// Stand-in for the Baidu map SDK's BaiduMapOptions (the real SDK is not served here).
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    MapStatus mMapStatus;

    public BaiduMapOptions mapStatus(MapStatus status) {
        mMapStatus = status;
        return this;
    }
}
