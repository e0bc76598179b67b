/*
 * Forwards a tap on the call button to DialerFragment.onDial and ignores whether a call was
 * started.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

class CallButtonClickListener implements View.OnClickListener {
    final DialerFragment fragment;

    CallButtonClickListener(DialerFragment dialerFragment) {
        fragment = dialerFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onDial();
    }
}
