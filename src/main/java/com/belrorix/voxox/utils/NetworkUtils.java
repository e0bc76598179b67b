/*
 * Reads the active network from ConnectivityManager and reports whether it is usable, its speed
 * class and its name. All three use getActiveNetwork, which yields null when the service or an
 * active network is missing, so each method starts with a null check.
 */
package com.belrorix.voxox.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The state of the device's data connection.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service gives null, the same as no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when a network is connected (or connecting, about to carry data).
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A connecting network counts here, but getNetworkClass and getNetworkName need it
        // connected. So while a network connects, this returns true and they return "".
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * "WIFI", "2G", "3G", "4G", "MOBILE" for other mobile types, the type name otherwise, "" when offline.
     */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Wi-Fi is checked first; any other non-mobile type returns its type name.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        // Subtypes map to generations: HSPA gives "3G" and LTE gives "4G". Any subtype not listed,
        // including unknown, gives "MOBILE".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "MOBILE";
        }
    }

    /**
     * The name of the connected network's type or subtype (e.g. "WIFI", "LTE"), "" when offline.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Mobile networks report the radio subtype name, such as "LTE", and others report the type
        // name, such as "WIFI"; a null name becomes "".
        String name = info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
        return name == null ? "" : name;
    }
}
