// Stand-in for Google Maps (com.google.android.gms.maps), whose served build is androidx-based and
// can't be used with this support-library code: hears when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
