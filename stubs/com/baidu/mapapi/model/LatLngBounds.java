// Stand-in for the Baidu map SDK's LatLngBounds (the real SDK is not served here).
package com.baidu.mapapi.model;

public class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    private LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public LatLng getCenter() {
        return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
    }

    /** The smallest bounds holding every point included. */
    public static final class Builder {
        private LatLng mNortheast;
        private LatLng mSouthwest;

        public Builder include(LatLng point) {
            if (mNortheast == null) {
                mNortheast = point;
                mSouthwest = point;
            } else {
                mNortheast = new LatLng(Math.max(mNortheast.latitude, point.latitude), Math.max(mNortheast.longitude, point.longitude));
                mSouthwest = new LatLng(Math.min(mSouthwest.latitude, point.latitude), Math.min(mSouthwest.longitude, point.longitude));
            }
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(mNortheast, mSouthwest);
        }
    }
}
