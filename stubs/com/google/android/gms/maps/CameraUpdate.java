package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' CameraUpdate (Google Play services, not served here): a camera move
 * made by CameraUpdateFactory, for a map that draws nothing.
 */
public final class CameraUpdate {

    /**
     * Holds no zoom or position, unlike a Google Maps camera update.
     */
    CameraUpdate() {
    }
}
