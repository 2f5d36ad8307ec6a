// Stand-in for Google Maps (play-services-maps), which is not served here: only the members this app calls.
// No map is drawn: the fragment shows a plain area and hands its one GoogleMap to each callback.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back at once, whereas Google Maps waits until the map is ready.
        callback.onMapReady(map);
    }
}
