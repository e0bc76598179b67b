/*
 * Counts queued service starts in static state and holds a wake lock while the count is above
 * zero. init must run before onServiceStart, since wakeLock stays null until then.
 */
package com.belrorix.voxox.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a long-running service has work queued: each start takes one hold on
 * a partial wake lock and each handled intent gives one back. Whatever is still held when the
 * service is destroyed is released.
 */
public final class ServiceLifecycle {

    private static PowerManager.WakeLock wakeLock;
    private static int pending;

    private ServiceLifecycle() {
    }

    public static synchronized void init(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "voxox:LongRunningService");
            // Not reference counted: one release frees the lock however many acquires came before
            // it, so pending does the counting.
            wakeLock.setReferenceCounted(false);
        }
    }

    public static synchronized void onServiceCreate() {
        pending = 0;
    }

    public static synchronized void onServiceStart() {
        pending++;
        wakeLock.acquire();
    }

    public static synchronized void onIntentHandled() {
        // With two starts and then two handled intents, the first intent leaves pending at 1 and
        // keeps the lock; the second brings it to 0 and releases it.
        if (pending > 0 && --pending == 0) {
            wakeLock.release();
        }
    }

    public static synchronized void onServiceDestroy() {
        pending = 0;
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
