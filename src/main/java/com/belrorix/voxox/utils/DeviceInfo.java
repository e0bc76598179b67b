/*
 * Static answers about the running device and this package: version name and code from
 * PackageManager, build model strings, the device's IPv4 address, and platform level checks. The
 * level checks compare Build.VERSION.SDK_INT with the release codes. The feature checks delegate
 * to the level checks, so changing a threshold there moves every feature that uses it.
 */
package com.belrorix.voxox.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Collections;

/**
 * What the device and this install can do: platform level checks, versions and addresses.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The versionName of this package, or "" when it can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be missing from the manifest and so null; returning "" saves callers
            // a null check.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The versionCode of this package, or 0 when it can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsModel() {
        // A maker "A" and model "B" give "A B".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "" when there is none.
     */
    public static String getIpAddress() {
        try {
            // getNetworkInterfaces may return null or throw; either way control reaches the catch
            // below, and "" is returned.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped. The first IPv4 address in enumeration order
                    // wins, so with several interfaces up, the result depends on the order the
                    // system lists them.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address
        }
        // Also the result when no interface is up or none has an IPv4 address.
        return "";
    }

    /**
     * Before Froyo HttpURLConnection could poison its pool of kept-alive connections.
     */
    public static boolean needsConnectionClose() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
    }

    /**
     * Context.getExternalFilesDir and the public standard directories came with Froyo.
     */
    public static boolean useStandardStorageDirs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isStorageAvailable() {
        return MediaStorageUtils.isExternalStorageWritable();
    }

    /**
     * Each level check uses >=, so every later release also passes.
     */
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * ClipboardManager with ClipData came with Honeycomb.
     */
    public static boolean isNewClipboardApi() {
        return isHoneycombOrLater();
    }

    /**
     * View.setBackground came with Jelly Bean.
     */
    public static boolean supportsSetBackground() {
        return isJellyBeanOrLater();
    }

    /**
     * The Download Manager fetches https URLs from Honeycomb on.
     */
    public static boolean supportsHttps() {
        return isHoneycombOrLater();
    }

    /**
     * The platform's own CA key store ("AndroidCAStore", from Ice Cream Sandwich on).
     */
    public static boolean isAndroidCaStoreAvailable() {
        try {
            // Only looks the store type up and never loads the store, so true says nothing about
            // its contents.
            KeyStore.getInstance("AndroidCAStore");
            return true;
        } catch (KeyStoreException e) {
            return false;
        }
    }
}
