/*
 * Text watcher for the group-name field that clears its error once a name is typed.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the error shown on the group name once the user types a name again.
 */
class GroupNameTextWatcher implements TextWatcher {
	final GroupMessagingGroupNameActivity activity;

	GroupNameTextWatcher(GroupMessagingGroupNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Whitespace alone is not a name, so the error stays until real text is typed.
		if (editable.toString().trim().length() > 0) {
			activity.nameInput.setError(null);
		}
	}
}
