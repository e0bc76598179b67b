/*
 * Handles a dialog button as confirmation by calling finishWithDeletions on the edit activity,
 * ignoring which button index fired.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final EditNumberActivity activity;
    ConfirmDialogListener(EditNumberActivity parent){
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithDeletions();
    }
}
