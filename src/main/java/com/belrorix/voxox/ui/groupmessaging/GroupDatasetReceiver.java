/*
 * Reacts to app-local group dataset broadcasts for the details screen: it refreshes the screen
 * only when the change type is DELETE, then re-reads the group from the activity's intent in every
 * case.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrorix.voxox.internal.database.DatabaseManager;

class GroupDatasetReceiver extends BroadcastReceiver {

	final GroupMessagingDetailsActivity activity;

	GroupDatasetReceiver(GroupMessagingDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String groupChangeValueFromIntent = intent.getStringExtra("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_EDIT");

		// A missing or empty extra maps to EMPTY, which falls through to the default branch, so
		// the screen is not refreshed.
		DatabaseManager.GroupChangeType changeType = TextUtils.isEmpty(groupChangeValueFromIntent) ? DatabaseManager.GroupChangeType.EMPTY : DatabaseManager.GroupChangeType.valueOf(groupChangeValueFromIntent);

		if (action.equals("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE")) {
			switch (changeType) {
				case DELETE:
					activity.refresh();
					break;
				default:
					break;
			}
		}
		// Runs after the switch for every broadcast received, whatever its action or change type,
		// so the group record is looked up again each time.
		activity.loadGroupIdFromIntent();
	}
}
