// Stand-in for the Baidu map SDK's Marker (the real SDK is not served here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Marker extends Overlay {
    private LatLng mPosition;
    private final List<BitmapDescriptor> mIcons;
    private final int mZIndex;
    private final boolean mDraggable;
    private String mTitle;
    private float mAnchorX = 0.5f;
    private float mAnchorY = 1f;

    Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mIcons = options.mIcons;
        mZIndex = options.mZIndex;
        mDraggable = options.mDraggable;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    /** Empty for the SDK's stock icon. */
    public List<BitmapDescriptor> getIcons() {
        return mIcons;
    }

    public int getZIndex() {
        return mZIndex;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public float getAnchorX() {
        return mAnchorX;
    }

    public float getAnchorY() {
        return mAnchorY;
    }

    public void setAnchor(float anchorX, float anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
    }
}
