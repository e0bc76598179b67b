/*
 * Key listener on the contacts search box that closes the box on ENTER or BACK.
 */
package com.belrorix.voxox.ui.contacts;

import android.view.KeyEvent;
import android.view.View;

class ContactsKeyListener implements View.OnKeyListener {
    final ContactsActivity.ContactsListFragment fragment;

    ContactsKeyListener(ContactsActivity.ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View searchBox, int keyCode, KeyEvent event) {
        // && binds tighter than ||, so both keys need ACTION_DOWN, and their key-up events fall
        // through to false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER ||
                event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Hide box after user hits ENTER or BACK
            fragment.hideSearchBox();
            return true;
        }

        // Returning false lets all other keys reach the search box as usual.
        return false;
    }
}
