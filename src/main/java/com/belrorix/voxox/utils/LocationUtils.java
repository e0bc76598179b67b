/*
 * Reports location as on when either the GPS or the network provider is enabled; the network
 * provider is checked only if GPS is off.
 */
package com.belrorix.voxox.utils;

import android.content.Context;
import android.location.LocationManager;

public final class LocationUtils {

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
