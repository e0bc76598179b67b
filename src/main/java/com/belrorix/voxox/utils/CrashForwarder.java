/*
 * Runs every non-null registered callback, in the order added, when a thread dies from an uncaught
 * exception, then passes the thread and exception on to the handler the registry saved.
 */
package com.belrorix.voxox.utils;

class CrashForwarder implements Thread.UncaughtExceptionHandler {

    final CrashCallbackRegistry registry;

    CrashForwarder(CrashCallbackRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        for (CrashCallbackRegistry.CrashCallback callback : registry.callbacks) {
            if (callback != null) {
                callback.onCrash();
            }
        }
        registry.defaultHandler.uncaughtException(thread, ex);
    }

}
