package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the map SDK (the real one never calls onMapReady without Play services on the
 * device). Nothing needs initialising here.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
