// Stand-in for the Baidu map SDK's BitmapDescriptor (the real SDK is not served here).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

/** An icon: the bitmap, or the view, it was made from. */
public class BitmapDescriptor {
    private final Bitmap mBitmap;
    private final View mView;

    BitmapDescriptor(Bitmap bitmap, View view) {
        mBitmap = bitmap;
        mView = view;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public View getView() {
        return mView;
    }
}
