package com.belrorix.voxox.ui.contacts;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * The Class SearchContactsTextWatcher.
 */
class SearchContactsTextWatcher implements TextWatcher {

    /**
     * The fragment.
     */
    final SearchContactsActivity.SearchContactsFragment fragment;

    /**
     * Instantiates a new search contacts text watcher.
     *
     * @param fragment the fragment
     */
    SearchContactsTextWatcher(SearchContactsActivity.SearchContactsFragment fragment) {
        this.fragment = fragment;
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text becomes a null query, and the clear button is shown only when there is text.
        String search = s.toString();

        fragment.query = TextUtils.isEmpty(search) ? null : search;
        // query is set first because onCreateLoader reads it when the loader restarts.
        fragment.getLoaderManager().restartLoader(0, null, fragment);

        if (search != null && search.length() > 0) {
            fragment.clearButton.setVisibility(View.VISIBLE);
        } else {
            fragment.clearButton.setVisibility(View.GONE);
        }
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
    }
}
