// Stand-in for Google Maps (play-services-maps), which is not served here: only the members this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
