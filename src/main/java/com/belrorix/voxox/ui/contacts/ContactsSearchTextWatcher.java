/*
 * Live search for the contacts list: each text change stores the query on the fragment and
 * restarts its loader, which filters by it.
 */
package com.belrorix.voxox.ui.contacts;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ContactsSearchTextWatcher implements TextWatcher {
	final ContactsActivity.ContactsListFragment fragment;

	ContactsSearchTextWatcher(ContactsActivity.ContactsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The text is read from the fragment's searchBox, not from s.
		String search = fragment.searchBox.getText().toString();

		// An empty box becomes null, so the loader sees no query rather than an empty one.
		fragment.searchQuery = TextUtils.isEmpty(search) ? null : search;
		// Restarts on every change, so each keystroke runs a new query.
		fragment.getLoaderManager().restartLoader(0, null, fragment);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
