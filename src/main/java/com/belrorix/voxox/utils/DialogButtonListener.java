/*
 * Click listener that cancels the dialog it was given; ShowDialogRunnable attaches it to the OK
 * button of the dialog it shows.
 */
package com.belrorix.voxox.utils;

import android.app.Dialog;
import android.view.View;

class DialogButtonListener implements View.OnClickListener {

    final ShowDialogRunnable parentRunnable;

    final Dialog dialog;

    DialogButtonListener(ShowDialogRunnable parentRunnable, Dialog dialog) {
        super();
        this.parentRunnable = parentRunnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        dialog.cancel();
    }
}
