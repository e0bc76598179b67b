package com.csipsimple.api;

import android.database.Cursor;

/**
 * Stand-in for CSipSimple's SipProfileState (not served): an account's registration status row.
 */
public class SipProfileState {
    private final boolean active;
    private final int statusCode;

    public SipProfileState(Cursor c) {
        // Reads only active and status_code, where CSipSimple reads the whole status row.
        active = c.getInt(c.getColumnIndexOrThrow("active")) == 1;
        statusCode = c.getInt(c.getColumnIndexOrThrow("status_code"));
    }

    /** The account is active. */
    public boolean e() {
        return active;
    }

    /** Valid for a call: active and registered. */
    public boolean m() {
        return active && statusCode == 200;
    }
}
