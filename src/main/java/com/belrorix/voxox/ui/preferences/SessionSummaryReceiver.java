/*
 * Refreshes the settings screen when the session summary data changes.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SessionSummaryReceiver extends BroadcastReceiver {

	final SettingsActivity hostActivity;

	SessionSummaryReceiver(final SettingsActivity activity) {
		hostActivity = activity;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// The action is checked again even though the receiver is registered with a filter for
		// this action, so any other action delivered here is ignored.
		if ("com.belrorix.voxox.internal.SessionManager.DATA_SUMMARY_UPDATED".equals(action)) {
			hostActivity.refreshSettings();
		}
	}
}
