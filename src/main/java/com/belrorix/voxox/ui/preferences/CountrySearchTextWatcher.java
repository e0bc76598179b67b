/*
 * Filters the country list as the user types.
 */
package com.belrorix.voxox.ui.preferences;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class CountrySearchTextWatcher implements TextWatcher {

	final CountrySelectionActivity.CountryListFragment countryPicker;

	CountrySearchTextWatcher(final CountrySelectionActivity.CountryListFragment countryPicker) {
		this.countryPicker = countryPicker;
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {

		// The text is read back from the search box rather than from the callback's argument.
		final String searchString = this.countryPicker.searchBox.getText()
				.toString();

		// An empty box is stored as null, not as an empty string, before the adapter is refreshed.
		// For example, deleting the last character sets searchText to null.
		countryPicker.searchText = TextUtils.isEmpty(searchString) ? null
				: searchString;

		countryPicker.refreshAdapter();
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {}

	@Override
	public void afterTextChanged(final Editable s) {}

}
