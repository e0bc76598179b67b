/*
 * Base for receivers that hand their work to a service. Each received intent is wrapped,
 * unchanged, as the "original_intent" extra of a new intent aimed at the subclass's service class,
 * and the service is then started.
 */
package com.belrorix.voxox.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class LongRunningReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ALongRunningReceiver", "Receiver started");
        startTargetService(context, intent);
        Log.d("ALongRunningReceiver", "Receiver finished");
    }

    private void startTargetService(Context context, Intent intent) {
        Intent service = new Intent(context, getServiceClass());
        // The target service reads the received broadcast back from this extra key, so the key
        // must match on both sides.
        service.putExtra("original_intent", intent);
        context.startService(service);
    }

    /**
     * Subclasses name the service that gets started; it must be a Service subclass that
     * startService can launch.
     */
    public abstract Class getServiceClass();
}
