// Stand-in for Google Maps (play-services-maps), which is not served here: only the members this app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_MAGENTA = 300.0F;

    /**
     * The hue is ignored here.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
