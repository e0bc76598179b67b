/*
 * Reloads the owning contact details activity when the contacts update broadcast arrives. If the
 * intent carries an ID, AccountManager first fetches that channel, and the callback reloads only
 * on success.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.internal.AccountManager;

class ContactDetailsDatasetUpdateReceiver extends BroadcastReceiver {
	final ContactDetailsActivity activity;

	ContactDetailsDatasetUpdateReceiver(ContactDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// A null action or any other action is ignored.
		if (action != null
				&& action
				.equals("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE")) {
			int voxoxId = intent
					.getIntExtra(
							"com.belrorix.voxox.internal.DatabaseManager.VOXOX_ID",
							-1);

			// -1 is the default when the extra is absent, and then the details reload at once with
			// no fetch.
			if (voxoxId != -1) {
				AccountManager.INSTANCE.fetchChannel(voxoxId,
						new ContactDetailsUpdateCompleteCallback(this));
			} else {
				activity.loadContactDetails();
			}
		}
	}
}
