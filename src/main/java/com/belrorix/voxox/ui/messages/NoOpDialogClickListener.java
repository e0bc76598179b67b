/*
 * Ignores every click, so a dialog button given this listener only gets the dialog's default
 * dismiss handling. The stored activity is never read here.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final MyLocationMapFragmentActivity activity;

    NoOpDialogClickListener(MyLocationMapFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // do nothing
    }
}
