// Stand-in for the Baidu map SDK's MapView (the real SDK is not served here).
package com.baidu.mapapi.map;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

/** A layout holding the map's GL surface (nothing renders into it) and its BaiduMap. */
public class MapView extends FrameLayout {
    private final BaiduMap mMap;
    private String mState = "created";

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        addView(new GLSurfaceView(context));
        mMap = new BaiduMap(this, options != null ? options.mMapStatus : null);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Unlike the SDK's, these only record the state; nothing renders.
     */
    public void onResume() {
        mState = "resumed";
    }

    public void onPause() {
        mState = "paused";
    }

    public void onDestroy() {
        mState = "destroyed";
    }

    /** The last lifecycle call: created, resumed, paused or destroyed. */
    public String getState() {
        return mState;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mMap.onLaidOut();
    }
}
