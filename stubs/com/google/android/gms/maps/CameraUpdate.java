package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' CameraUpdate (Google Play services, not served here): a camera move
 * made by CameraUpdateFactory. A null target keeps the map's current one.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
