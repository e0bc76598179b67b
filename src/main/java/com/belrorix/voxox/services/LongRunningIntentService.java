package com.belrorix.voxox.services;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import com.belrorix.voxox.utils.ServiceLifecycle;

/**
 * Extension of IntentService which handles the Intent wrapped in the "original_intent" extra
 * and reports each step of the service's lifecycle to ServiceLifecycle.
 */
public abstract class LongRunningIntentService extends IntentService {


    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public LongRunningIntentService(String name) {
        super(name);
    }

    public static String serviceName = "ALongRunningBroadcastService";


    @Override
    public void onCreate() {
        super.onCreate();
        // ServiceLifecycle gets the application context before the first lifecycle report.
        ServiceLifecycle.init(getApplicationContext());
        ServiceLifecycle.onServiceCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super.onStart queues the intent for onHandleIntent. START_NOT_STICKY means the service
        // is not recreated after it is killed.
        super.onStart(intent, startId);
        ServiceLifecycle.onServiceStart();
        return Service.START_NOT_STICKY;
    }

    /**
     * Unwraps the original Intent and hands it to the subclass.
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        // finally makes sure every delivered intent reports onIntentHandled, even if the subclass
        // throws.
        try {
            // The subclass gets the Intent wrapped in "original_intent", not the delivered one. It
            // is null if that extra is absent.
            handleOriginalIntent((Intent)intent.getParcelableExtra("original_intent"));
        } finally {
            ServiceLifecycle.onIntentHandled();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceLifecycle.onServiceDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time.
     */
    protected abstract void handleOriginalIntent(Intent intent);
}
