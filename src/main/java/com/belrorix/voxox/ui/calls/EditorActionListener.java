/*
 * Starts a call when the keyboard's Go action fires on the digits field. Any other action returns
 * false, so the default handling still runs.
 */
package com.belrorix.voxox.ui.calls;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final DialerFragment fragment;

    EditorActionListener(DialerFragment dialerFragment) {
        fragment = dialerFragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
        boolean handled = false;

        // The second parameter holds the editor action id, not a key code, and is compared with
        // IME_ACTION_GO.
        if (keyCode == EditorInfo.IME_ACTION_GO) {
            fragment.onDial();
            handled = true;
        }
        return handled;
    }
}
