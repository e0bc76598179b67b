/*
 * Connects the contacts-refresh broadcast to the contact selection fragment's loader.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Requeries the contact list when the contacts in the database have been refreshed.
 */
class ContactsDatasetReceiver extends BroadcastReceiver {
	final MembersToGroupMessagingActivity.ContactSelectionFragment fragment;

	ContactsDatasetReceiver(MembersToGroupMessagingActivity.ContactSelectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE".equals(intent.getAction())) {
			// Restarting loader 0 with the fragment as callbacks runs the contacts query again and
			// replaces the old cursor.
			fragment.getLoaderManager().restartLoader(0, null, fragment);
		}
	}
}
