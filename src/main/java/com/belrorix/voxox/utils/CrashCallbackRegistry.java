/*
 * Installs a CrashForwarder as the process-wide uncaught exception handler on construction and
 * keeps the callbacks it runs; the fields are package-visible so the forwarder can read them.
 */
package com.belrorix.voxox.utils;

import java.util.ArrayList;
import java.util.List;

public final class CrashCallbackRegistry {

    /**
     * Set during field initialisation, before the constructor runs, so it holds the handler that
     * was in place before this one.
     */
    final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    final List<CrashCallbackRegistry.CrashCallback> callbacks = new ArrayList<CrashCallbackRegistry.CrashCallback>();

    private final Thread.UncaughtExceptionHandler uncaughtHandler = new CrashForwarder(this);

    public CrashCallbackRegistry() {
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }

    public interface CrashCallback {
        public void onCrash();
    }

    public void addCallback(CrashCallbackRegistry.CrashCallback callback) {
        callbacks.add(callback);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

}
