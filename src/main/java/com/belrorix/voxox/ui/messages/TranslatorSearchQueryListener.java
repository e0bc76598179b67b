/*
 * Filters the language list on every text change by passing the new text to filterItems and
 * reporting the change handled. Submit returns false, leaving submission to the search view's
 * default handling.
 */
package com.belrorix.voxox.ui.messages;

import com.actionbarsherlock.widget.SearchView;

class TranslatorSearchQueryListener implements SearchView.OnQueryTextListener {
    final TranslatorLanguageSelectionActivity activity;

    TranslatorSearchQueryListener(TranslatorLanguageSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

    @Override
	public boolean onQueryTextChange(String newText) {
		activity.filterItems(newText);
		return true;
	}
}
