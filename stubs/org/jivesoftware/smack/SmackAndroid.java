/*
 * Stand-in for Smack's Android glue class (smack-android), of which no jar is served for Smack
 * 4.0.0. Only the calls the app makes: init(Context) readies Smack (its configuration and
 * providers load on first use) and keeps one instance; onDestroy() lets it go.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    private static SmackAndroid instance;

    private SmackAndroid() {
        SmackConfiguration.getVersion();
    }

    /**
     * The context is unused here, while Smack's init also registers a connectivity receiver, which
     * its onDestroy removes.
     */
    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }

    public void onDestroy() {
        synchronized (SmackAndroid.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
