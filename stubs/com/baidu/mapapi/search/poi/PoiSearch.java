// Stand-in for the Baidu map SDK's PoiSearch (the real SDK is not served here).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers a city search, on the main looper, with the page asked for of the POIs added by addPoi
 * for that city and keyword (an empty page past the last one); none by default, which answers
 * RESULT_NOT_FOUND.
 */
public class PoiSearch {
    private static final Map<String, List<PoiInfo>> sPois = new HashMap<>();
    private OnGetPoiSearchResultListener mListener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** Adds poi (location in BD-09) after those added before for the same city and keyword. */
    public static void addPoi(String city, String keyword, PoiInfo poi) {
        sPois.computeIfAbsent(city + "\n" + keyword, key -> new ArrayList<>()).add(poi);
    }

    public static void clearPois() {
        sPois.clear();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public void searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> all = sPois.get(option.mCity + "\n" + option.mKeyword);
        PoiResult result;
        if (all == null) {
            result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            int from = Math.min(all.size(), (option.mPageNum - 1) * option.mPageCapacity);
            int to = Math.min(all.size(), from + option.mPageCapacity);
            result = new PoiResult(SearchResult.ERRORNO.NO_ERROR, new ArrayList<>(all.subList(from, to)));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) mListener.onGetPoiResult(result);
        });
    }
}
