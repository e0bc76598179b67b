package com.csipsimple.api;

/**
 * Stand-in for CSipSimple's MediaState (not served): the audio route the SIP service reports.
 * c: speakerphone on; d: Bluetooth SCO on; f: the speakerphone can be switched.
 */
public class MediaState {
    public boolean c;
    public boolean d;
    public boolean f;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaState)) {
            return false;
        }
        MediaState m = (MediaState) o;
        return c == m.c && d == m.d && f == m.f;
    }

    @Override
    public int hashCode() {
        return (c ? 1 : 0) | (d ? 2 : 0) | (f ? 4 : 0);
    }
}
