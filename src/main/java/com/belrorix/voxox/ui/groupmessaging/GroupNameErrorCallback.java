/*
 * Reports the result of a group-name request back to the group-name activity. On failure the name
 * field shows the returned message, or a generic internet error when the message is empty, and
 * takes focus.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.text.TextUtils;

import com.belrorix.voxox.internal.AccountManager;
import com.voicepass.R;

class GroupNameErrorCallback implements AccountManager.ResultCallback {
	final GroupMessagingGroupNameActivity activity;

	GroupNameErrorCallback(GroupMessagingGroupNameActivity activity) {
		this.activity = activity;	}

	@Override
	public void onResult(boolean success, String message) {
		if (!success) {
			if (!TextUtils.isEmpty(message)) {
				activity.nameInput.setError(message);
			} else {
				activity.nameInput.setError(activity.getString(R.string.error_internet_message));
			}

			activity.nameInput.requestFocus();
		}
		// These two lines also run on success, so the spinner stops and Done reappears in both
		// cases.
		activity.setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
		activity.doneMenuItem.setVisible(true);
	}
}
