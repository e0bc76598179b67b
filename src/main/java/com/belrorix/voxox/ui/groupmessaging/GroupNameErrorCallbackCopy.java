/*
 * Takes an AccountManager result for the group-name activity. A failure puts an error on the name
 * field, using a generic internet message when none came back, and focuses that field.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.text.TextUtils;

import com.belrorix.voxox.internal.AccountManager;
import com.voicepass.R;

class GroupNameErrorCallbackCopy implements AccountManager.ResultCallback {
	final GroupMessagingGroupNameActivity activity;

	GroupNameErrorCallbackCopy(GroupMessagingGroupNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean success, String message) {
		if (!success) {
			if (TextUtils.isEmpty(message)) {
				activity.nameInput.setError(activity.getString(R.string.error_internet_message));
			} else {
				activity.nameInput.setError(message);
			}

			activity.nameInput.requestFocus();
		}
		// This runs whether or not the call succeeded, so the activity leaves its busy state
		// either way.
		activity.setSupportProgressBarIndeterminateVisibility(false);
		activity.doneMenuItem.setVisible(true);
	}
}
