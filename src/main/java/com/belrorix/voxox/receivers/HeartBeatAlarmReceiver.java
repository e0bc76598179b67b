/*
 * An inexact repeating alarm, set by scheduleAlarm, fires this receiver about every fifteen
 * minutes; each time it restarts the XMPP service, but only when a user is logged in.
 */
package com.belrorix.voxox.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;

/**
 * A repeating alarm that keeps a logged-in session's XMPP service running, starting it again when
 * the system has stopped it.
 */
public class HeartBeatAlarmReceiver extends BroadcastReceiver {

	private static final long INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no session, nothing is started and the alarm keeps firing.
		if (SessionManager.INSTANCE.isLoggedIn(context)) {
			SessionManager2.INSTANCE.startXmppService(context);
		}
	}

	/**
	 * Replaces any alarm set before, so calling it again does not add a second one.
	 */
	public void scheduleAlarm(Context context) {
		Intent intent = new Intent(context, HeartBeatAlarmReceiver.class);
		// Same request code 0 and same intent find the existing PendingIntent, and setting an
		// alarm with it replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// First fires one interval from now; elapsed-realtime time counts deep sleep, and the
		// wakeup type wakes the device.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, pendingIntent);
	}
}
