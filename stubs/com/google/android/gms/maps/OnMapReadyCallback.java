package com.google.android.gms.maps;

/**
 * Stand-in for the map SDK: called once the map of a SupportMapFragment is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
