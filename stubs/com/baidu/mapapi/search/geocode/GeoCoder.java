// Stand-in for the Baidu map SDK's GeoCoder (the real SDK is not served here).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers a reverse geocode, on the main looper, with the first address added by addAddress within
 * 0.001 degree (latitude and longitude) of the location; none by default, which answers
 * RESULT_NOT_FOUND.
 */
public class GeoCoder {
    private static final List<ReverseGeoCodeResult> sAddresses = new ArrayList<>();
    private OnGetGeoCoderResultListener mListener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    /** location in BD-09; addressDetail may be null. */
    public static void addAddress(LatLng location, String address, ReverseGeoCodeResult.AddressComponent addressDetail) {
        sAddresses.add(new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, location, address, addressDetail));
    }

    public static void clearAddresses() {
        sAddresses.clear();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult found = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, option.mLocation, null, null);
        for (ReverseGeoCodeResult entry : sAddresses) {
            if (Math.abs(entry.mLocation.latitude - option.mLocation.latitude) < 0.001
                    && Math.abs(entry.mLocation.longitude - option.mLocation.longitude) < 0.001) {
                found = entry;
                break;
            }
        }
        final ReverseGeoCodeResult result = found;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) mListener.onGetReverseGeoCodeResult(result);
        });
    }
}
