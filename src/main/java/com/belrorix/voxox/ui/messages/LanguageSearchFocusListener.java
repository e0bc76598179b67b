/*
 * Reacts to focus changes on the language search field of TranslatorLanguageSelectionActivity.
 * Gaining focus calls filterItems with an empty query. Losing focus shrinks the search view back
 * to its icon and collapses its action item, so both views return to their closed state together.
 */
package com.belrorix.voxox.ui.messages;

import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

class LanguageSearchFocusListener implements View.OnFocusChangeListener {
    final TranslatorLanguageSelectionActivity activity;
    final SearchView searchView;
    final MenuItem menuItem;

    LanguageSearchFocusListener(TranslatorLanguageSelectionActivity activity, SearchView searchView, MenuItem menuItem) {
        this.activity = activity;
        this.searchView = searchView;
        this.menuItem = menuItem;
    }

    @Override
	public void onFocusChange(View v, boolean hasFocus) {
		if ( hasFocus ) {
			activity.filterItems("");
		} else {
			searchView.setIconified(true);
			menuItem.collapseActionView();
		}
	}
}
