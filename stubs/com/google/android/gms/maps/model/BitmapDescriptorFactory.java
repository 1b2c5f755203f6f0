package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the map SDK: wraps a bitmap as a marker icon.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
