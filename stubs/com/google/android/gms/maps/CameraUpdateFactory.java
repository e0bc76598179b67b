package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' CameraUpdateFactory (Google Play services, not served here).
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Both factories ignore their arguments here, unlike Google Maps.
     */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate();
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate();
    }
}
