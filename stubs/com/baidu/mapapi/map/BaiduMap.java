// Stand-in for the Baidu map SDK's BaiduMap (the real SDK is not served here).
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing: keeps its overlays, info window, status and listeners. A status change is told to
 * the status listener on the main looper; the map-loaded callback runs on the view's first layout;
 * the other listeners run only when a test calls them (see the getters).
 */
public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);
        void onMapStatusChange(MapStatus status);
        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Overlay> mOverlays = new ArrayList<>();
    /** Its bound is null unless set by newLatLngBounds; then it comes from target, zoom and view size. */
    private MapStatus mStatus;
    private InfoWindow mInfoWindow;
    private boolean mLoaded;
    private OnMapLoadedCallback mMapLoadedCallback;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMapLongClickListener mMapLongClickListener;
    private OnMapStatusChangeListener mMapStatusChangeListener;

    BaiduMap(MapView view, MapStatus status) {
        mView = view;
        mStatus = status != null && status.target != null ? status : new MapStatus(new LatLng(39.915, 116.404), 12f, null);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public MapStatus getMapStatus() {
        if (mStatus.bound != null) return mStatus;
        // 256-pixel tiles, 2^zoom of them around the world; a degree of latitude shrinks with its cosine
        double lngPerPixel = 360.0 / (256 * Math.pow(2, mStatus.zoom));
        double halfLng = mView.getWidth() * lngPerPixel / 2;
        double halfLat = mView.getHeight() * lngPerPixel * Math.cos(Math.toRadians(mStatus.target.latitude)) / 2;
        LatLng t = mStatus.target;
        return new MapStatus(t, mStatus.zoom, new LatLngBounds.Builder()
                .include(new LatLng(t.latitude + halfLat, t.longitude + halfLng))
                .include(new LatLng(t.latitude - halfLat, t.longitude - halfLng)).build());
    }

    /**
     * In the SDK setMapStatus jumps at once while animateMapStatus animates. Here both change at
     * once and notify the status listener in the same way.
     */
    public void setMapStatus(MapStatusUpdate update) {
        animateMapStatus(update);
    }

    /** Changes the status at once; the status listener hears start, change and finish on the main looper. */
    public void animateMapStatus(MapStatusUpdate update) {
        final MapStatus old = getMapStatus();
        if (update.bounds != null) {
            mStatus = new MapStatus(update.bounds.getCenter(), mStatus.zoom, update.bounds);
        } else {
            mStatus = new MapStatus(mStatus.target, update.zoom, null);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            OnMapStatusChangeListener listener = mMapStatusChangeListener;
            if (listener == null) return;
            MapStatus now = getMapStatus();
            listener.onMapStatusChangeStart(old);
            listener.onMapStatusChange(now);
            listener.onMapStatusChangeFinish(now);
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
    }

    /** The overlays on the map, oldest first. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(mOverlays);
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        mInfoWindow = null;
    }

    /** The info window shown, or null. */
    public InfoWindow getInfoWindow() {
        return mInfoWindow;
    }

    void onLaidOut() {
        if (mLoaded) return;
        mLoaded = true;
        if (mMapLoadedCallback != null) mMapLoadedCallback.onMapLoaded();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mMapLoadedCallback = callback;
    }

    public OnMapLoadedCallback getOnMapLoadedCallback() {
        return mMapLoadedCallback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return mMarkerClickListener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return mMapClickListener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mMapLongClickListener = listener;
    }

    public OnMapLongClickListener getOnMapLongClickListener() {
        return mMapLongClickListener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mMapStatusChangeListener = listener;
    }

    public OnMapStatusChangeListener getOnMapStatusChangeListener() {
        return mMapStatusChangeListener;
    }
}
