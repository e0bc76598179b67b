/*
 * Forwards every broadcast this receiver gets to GcmIntentService in this package, unchanged apart
 * from its target.
 */
package com.belrorix.voxox.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.belrorix.voxox.services.GcmIntentService;

/**
 * Receives GCM pushes and registration results and hands them to GcmIntentService, holding a wake
 * lock until the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An explicit component makes the intent reach that service whatever its action;
		// startWakefulService then takes the wake lock and starts it.
		intent.setComponent(new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName()));

		startWakefulService(context, intent);
	}

}
