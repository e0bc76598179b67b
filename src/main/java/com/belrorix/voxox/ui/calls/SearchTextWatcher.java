/*
 * Filters the recent calls list as the search text changes. It copies the field's text into
 * searchQuery and then reloads the calls.
 */
package com.belrorix.voxox.ui.calls;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    @Override
    public void afterTextChanged(Editable arg0) {
    }  

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {     
    }  
      
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {    
        // The text is read from searchEditText, not from the s argument.
        String t = fragment.searchEditText.getText().toString();

        // Empty text is stored as an empty string, never as null.
        fragment.searchQuery = TextUtils.isEmpty(t) ? "" : t;
        fragment.reloadCalls();
    }

    SearchTextWatcher(RecentCallsFragment fragment) {
        this.fragment = fragment;
    }

    final RecentCallsFragment fragment;
}
