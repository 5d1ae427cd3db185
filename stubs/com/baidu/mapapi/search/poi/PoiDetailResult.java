// Stand-in for the Baidu map SDK's PoiDetailResult (the real SDK is not served here). Nothing here
// asks for POI details, so none is ever made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    private String mName;
    private String mAddress;

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }
}
