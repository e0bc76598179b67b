/*
 * Turns each edit of the search text into a fresh contact query. The fragment's filterText is set
 * to the new text, or to null when the field is empty. Loader 0 is then restarted with the
 * fragment as its callbacks.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class MembersSearchWatcher implements TextWatcher {

	final MembersToGroupMessagingActivity.ContactSelectionFragment fragment;

	MembersSearchWatcher(MembersToGroupMessagingActivity.ContactSelectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void onTextChanged(CharSequence s, int i, int i1, int i2) {
		String newFilter = s.toString();
		fragment.filterText = TextUtils.isEmpty(newFilter) ? null : newFilter;

		fragment.getLoaderManager().restartLoader(0, null, fragment);
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}
};
