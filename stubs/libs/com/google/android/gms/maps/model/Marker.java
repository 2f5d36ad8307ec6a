// Stand-in for Google Maps (play-services-maps), which is not served here: only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    final LatLng position;
    final String title;
    private final List<Marker> owner;

    public Marker(LatLng position, String title, List<Marker> owner) {
        this.position = position;
        this.title = title;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
