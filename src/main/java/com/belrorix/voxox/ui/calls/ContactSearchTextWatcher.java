/*
 * Re-runs the contact search on every edit by storing the text in the fragment's query and
 * restarting loader 0.
 */
package com.belrorix.voxox.ui.calls;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ContactSearchTextWatcher implements TextWatcher {
    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String t = s.toString();
        // Empty text becomes a null query, not an empty string.
        fragment.query = TextUtils.isEmpty(t) ? null : t;
        // Restarting the loader, rather than initialising it, drops the old results so the loader
        // runs again with the new query.
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }

    ContactSearchTextWatcher(SearchContactsActivity.ContactSearchFragment fragment) {
        this.fragment = fragment;
    }

    final SearchContactsActivity.ContactSearchFragment fragment;
}
