package hk.com.belnozo.TDPKit.map;

import com.baidu.mapapi.map.MapView;

/**
 * Holds the map view that CBaiduMap shows, so the activity can pass its lifecycle on to it.
 */
public class CBaiduMapHelper {
    public MapView mMapView = null;

    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }
}
