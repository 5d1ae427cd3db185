// Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener (the real SDK is not served here).
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);
    void onGetPoiDetailResult(PoiDetailResult result);
}
