/*
 * Runs a search when focus changes on the view and the field holds enough text.
 */
package com.belrorix.voxox.ui.contacts;

import android.view.View;

class SearchContactsFocusListener implements View.OnFocusChangeListener {
	final SearchContactsActivity.SearchContactsFragment fragment;

	SearchContactsFocusListener(SearchContactsActivity.SearchContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View preventOpening, boolean lostFocus) {
		// Android passes whether the view has focus, so this branch runs when focus leaves it.
		if (!lostFocus) {
			// Length above 2 means at least three characters, and itemClicked set skips the
			// search.
			if (fragment.searchEditText.getText().length() > 2
					&& !fragment.itemClicked) {
				fragment.submitSearch();
			}
		}
	}
}
