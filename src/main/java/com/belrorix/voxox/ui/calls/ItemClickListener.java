/*
 * Passes the number bound to a row to the dialog fragment's listener through onNumberChosen when
 * that row is tapped.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final CallDetailsDialogFragment parent;
    final String value;

    ItemClickListener(CallDetailsDialogFragment parent, String value) {
        this.parent = parent;
        this.value = value;
    }

    @Override
    public void onClick(final View v) {
        parent.listener.onNumberChosen(value);
    }
}
