/*
 * Handles taps on the dialer's delete button. It removes one digit through the call bar, but never
 * when only the dialing code is left.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

class CallBarClickListener implements View.OnClickListener {
    final DialerFragment fragment;

    CallBarClickListener(DialerFragment dialerFragment) {
        fragment = dialerFragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.callBar != null && !fragment.isDialingCodeOnly()) {
            fragment.callBar.deleteDigit();
        }
    }
}
