/*
 * Waits for the SIP stack's start-complete broadcast. It then binds to the SIP service when the
 * activity does not have it yet, or otherwise places the pending call through the service. In both
 * cases the receiver unregisters itself afterwards.
 */
package com.belrorix.voxox.ui.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrorix.voxox.protocols.sip.SipManager;

class SipStartBroadcastReceiver extends BroadcastReceiver {
	final UniversalMessagingActivity activity;

	SipStartBroadcastReceiver(UniversalMessagingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("UniversalMessagingActivity", "mSipStartBroadcastReceiver.onReceive() : called. Intent = " + intent);
		String action = intent.getAction();
		if ("com.csipsimple.service.SIP_START_COMPLETE".equals(action)) {
			if (activity.sipService == null) {
				Intent serviceIntent = new Intent("com.csipsimple.service.SipService");
        		serviceIntent.setPackage(activity.getPackageName());
        		// BIND_AUTO_CREATE starts the service if needed; the call is not placed in this
        		// branch.
        		activity.bindService(serviceIntent, activity.sipServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				SipManager.INSTANCE.placeCall2(activity.sipService, activity.pendingNumber);
			}
			// Unregistering after the first start-complete broadcast means later broadcasts are
			// not handled by this receiver.
			activity.unregisterSipReceiver();
		}
	}
	
}
