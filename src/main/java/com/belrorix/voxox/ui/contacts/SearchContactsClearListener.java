/*
 * Click handler for the clear button that empties the search field.
 */
package com.belrorix.voxox.ui.contacts;

import android.view.View;

class SearchContactsClearListener implements View.OnClickListener {
	final SearchContactsActivity.SearchContactsFragment fragment;

	SearchContactsClearListener(SearchContactsActivity.SearchContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.searchEditText.setText("");
	}
}
