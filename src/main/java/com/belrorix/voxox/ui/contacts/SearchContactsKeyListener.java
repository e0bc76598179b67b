/*
 * Key listener that submits the contact search when ENTER is pressed.
 */
package com.belrorix.voxox.ui.contacts;

import android.view.KeyEvent;
import android.view.View;

class SearchContactsKeyListener implements View.OnKeyListener {
	final SearchContactsActivity.SearchContactsFragment fragment;

	SearchContactsKeyListener(SearchContactsActivity.SearchContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(View searchBox, int keyCode, KeyEvent event) {
		// Only the key-down event submits, so one press runs one search.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_ENTER) {
			// Submit the search when the user hits ENTER
			fragment.submitSearch();
			return true;
		}
		// Returning false leaves every other key to the field's normal handling.
		return false;
	}
}
