/*
 * Closes the RecentCallsFragment search when Enter or Back is pressed down.
 */
package com.belrorix.voxox.ui.calls;

import android.view.KeyEvent;
import android.view.View;

class KeyEnterBackListener implements android.view.View.OnKeyListener {
    @Override
    public boolean onKey(View view, int i, KeyEvent event) {
        // 66 is KEYCODE_ENTER, 4 is KEYCODE_BACK and action 0 is ACTION_DOWN. Returning true
        // consumes the key, so its default handling does not also run.
        if (event.getAction() == 0 && i == 66 || event.getAction() == 0 && i == 4) {
            fragment.closeSearch(true);
            return true;
        } else {
            return false;
        }
    }

    KeyEnterBackListener(RecentCallsFragment fragment) {
        this.fragment = fragment;
    }

    final RecentCallsFragment fragment;
}
