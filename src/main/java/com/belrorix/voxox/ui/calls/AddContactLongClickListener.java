/*
 * Opens the caller ID dialog on a long press of the call button, using the trimmed digits. It
 * records that number in lastLongPressNumber first and consumes the press.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

class AddContactLongClickListener implements View.OnLongClickListener {
    final DialerFragment fragment;

    AddContactLongClickListener(DialerFragment dialerFragment) {
        fragment = dialerFragment;
    }

    @Override
    public boolean onLongClick(View view) {
        fragment.lastLongPressNumber = fragment.digitsText.getText().toString().trim();
        fragment.showContactDialog(fragment.lastLongPressNumber);
        return true;
    }
}
