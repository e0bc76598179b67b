package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Plain stand-in for Google Maps' GoogleMap (Google Play services, not served here). It draws no
 * tiles; it keeps the camera and the my-location layer, which is fed by the location source while
 * the layer is on, as the real map does.
 */
public final class GoogleMap {
    private LatLng cameraTarget;
    private float cameraZoom;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private Location myLocation;
    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            };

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

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        cameraZoom = update.zoom;
    }
}
