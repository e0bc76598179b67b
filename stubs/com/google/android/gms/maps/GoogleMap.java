package com.google.android.gms.maps;

import android.location.Location;

/**
 * Plain stand-in for Google Maps' GoogleMap (Google Play services, not served here). It draws
 * nothing; as the real map does, it keeps the location source active while the my-location layer
 * is on.
 */
public final class GoogleMap {
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    /** The my-location layer, which has nothing to draw here. */
    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                }
            };

    /**
     * There is no location-permission check here, unlike Google Maps, which throws
     * SecurityException when the layer is enabled without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled != myLocationEnabled && locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && source != null) {
            source.activate(myLocationListener);
        }
    }

    /** Nothing is drawn, so there is no view to move. */
    public void moveCamera(CameraUpdate update) {
    }
}
