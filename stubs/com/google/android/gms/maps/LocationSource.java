package com.google.android.gms.maps;

import android.location.Location;

/**
 * Stand-in for Google Maps' LocationSource (Google Play services, not served here): what feeds the
 * map's my-location layer.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
