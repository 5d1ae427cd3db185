// Stand-in for the Baidu map SDK's TransitRouteResult (the real SDK is not served here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {
    private final List<TransitRouteLine> mRouteLines;

    TransitRouteResult(List<TransitRouteLine> routeLines) {
        mRouteLines = routeLines;
        error = routeLines.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public List<TransitRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
