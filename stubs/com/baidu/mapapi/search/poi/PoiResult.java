// Stand-in for the Baidu map SDK's PoiResult (the real SDK is not served here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> mPois;

    PoiResult(ERRORNO error, List<PoiInfo> pois) {
        this.error = error;
        mPois = pois;
    }

    /** The POIs of the page asked for; null when not found. */
    public List<PoiInfo> getAllPoi() {
        return mPois;
    }
}
