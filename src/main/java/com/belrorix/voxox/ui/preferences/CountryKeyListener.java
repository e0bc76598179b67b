/*
 * Lets the Enter key hide the country search in the list fragment.
 */
package com.belrorix.voxox.ui.preferences;

import android.view.KeyEvent;
import android.view.View;

class CountryKeyListener implements View.OnKeyListener {

	final CountrySelectionActivity.CountryListFragment countryPicker;

	CountryKeyListener(final CountrySelectionActivity.CountryListFragment countryPicker) {
		this.countryPicker = countryPicker;
	}

	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		final boolean handled;

		// Only an Enter key-down event is consumed, so the matching key-up and all other keys
		// return false and reach the view's normal handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			countryPicker.hideSearch();
			handled = true;
		} else {
			handled = false;
		}

		return handled;
	}
}
