/*
 * Handles a dialog button by cancelling the dialog, which also runs any cancel listener set on it,
 * whatever the button index.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final EditNumberActivity activity;
    CancelDialogListener(EditNumberActivity parent){
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
