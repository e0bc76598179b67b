package com.csipsimple.api;

import android.net.Uri;

/**
 * Stand-in for CSipSimple's call-log URIs under their obfuscated names (not served). The rows live
 * in the stand-in provider com.csipsimple.db.DBProvider.
 */
public final class f {
    /** Call log. */
    public static final Uri a = Uri.parse("content://com.csipsimple.db/calllogs");
    /** Base for one call-log row (update with an "_id = ?" selection or an appended id). */
    public static final Uri b = Uri.parse("content://com.csipsimple.db/calllogs/");

    private f() {
    }
}
