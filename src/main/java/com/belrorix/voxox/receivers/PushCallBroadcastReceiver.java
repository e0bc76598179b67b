/*
 * Forwards each push-call broadcast to PushCallService while holding a wake lock, so the device
 * stays awake until the service reports that it has finished with the intent.
 */
package com.belrorix.voxox.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.belrorix.voxox.services.PushCallService;

public class PushCallBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The received intent itself is redirected, so its action and extras reach PushCallService
		// unchanged.
		intent.setComponent(new ComponentName(context.getPackageName(), 
				PushCallService.class.getName()));
		
		// The wake lock is released only when the service calls completeWakefulIntent with this
		// intent.
		startWakefulService(context, intent);
	}

}
