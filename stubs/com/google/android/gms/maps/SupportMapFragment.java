package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Plain stand-in for Google Maps' SupportMapFragment (Google Play services, not served here): a
 * support fragment with an empty view that holds one GoogleMap stand-in.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * This is never null, unlike the Google Maps getMap before its map is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
