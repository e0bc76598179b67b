package com.csipsimple.api;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for CSipSimple's SipConfigManager under its obfuscated name (not served): the SIP
 * stack's boolean preferences, kept in the app's default preferences.
 */
public final class e {
    private e() {
    }

    public static boolean b(Context context, String key) {
        // An unset key gives false, not CSipSimple's default for that key.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
