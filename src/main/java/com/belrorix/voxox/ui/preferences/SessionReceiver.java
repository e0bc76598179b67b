/*
 * Broadcast receiver tied to one find-me screen: on the summary-updated action it rebuilds the
 * screen's views and then refreshes its options menu.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the find-me screen when a new session summary (with its find-me numbers) is stored.
 */
class SessionReceiver extends BroadcastReceiver {

	final FindMeNumbersActivity hostActivity;

	SessionReceiver(final FindMeNumbersActivity activity) {
		hostActivity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Any other action that reaches this receiver is ignored.
		if ("com.belrorix.voxox.internal.SessionManager.DATA_SUMMARY_UPDATED".equals(intent.getAction())) {
			hostActivity.setupViews();
			hostActivity.refreshOptionsMenu();
		}
	}
}
