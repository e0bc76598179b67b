/*
 * Click listener that cancels its dialog; showHtmlDialog attaches it to the dialog's OK button.
 */
package com.belrorix.voxox.utils;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {

    final Dialog dialog;

    DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }

}
