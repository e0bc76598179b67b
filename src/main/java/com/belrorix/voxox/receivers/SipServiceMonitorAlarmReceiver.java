/*
 * When the alarm fires and the user is logged in, it broadcasts an outgoing-unregister request
 * that names the activity class whose name was passed in the alarm intent's extra.
 */
package com.belrorix.voxox.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.belrorix.voxox.internal.SessionManager;

public class SipServiceMonitorAlarmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The class name is supplied by whoever scheduled the alarm, under this exact extra key.
		String activityClassName = intent.getStringExtra("com.belrorix.voxox.receivers.SipServiceMonitorAlarmReceiver.ACTIVITY_CLASS_NAME");
		sendOutgoingUnregister(context, activityClassName);
	}
	
	private void sendOutgoingUnregister(Context context, String activityClassName) {
		// When the user is logged out, nothing is sent.
		if (SessionManager.INSTANCE.isLoggedIn(context)) {
			Intent outgoingUnregister = new Intent("com.csipsimple.service.ACTION_OUTGOING_UNREGISTER");
			// The component is built from the app's own package and the class name from the alarm
			// extra.
			outgoingUnregister.putExtra("outgoing_activity", new ComponentName(context, activityClassName));
			context.sendBroadcast(outgoingUnregister);
		}
	}

}
