/*
 * Key listener for the contact search field that consumes Enter key-down events and passes every
 * other key on.
 */
package com.belrorix.voxox.ui.calls;

import android.view.KeyEvent;
import android.view.View;

class ContactSearchKeyListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View view, int i, KeyEvent keyevent) {
        // 0 is KeyEvent.ACTION_DOWN and 66 is KEYCODE_ENTER, so an Enter key-up returns false.
        return keyevent.getAction() == 0 && i == 66;
    }

    ContactSearchKeyListener(SearchContactsActivity.ContactSearchFragment fragment) {
        this.fragment = fragment;
    }

    final SearchContactsActivity.ContactSearchFragment fragment;
}
