/*
 * Closes the in-call dialpad dialog when its hide button is clicked, without notifying the call
 * callback.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final DtmfDialogFragment dialogFragment;

    DismissClickListener(DtmfDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(View v) {
        dialogFragment.dismiss();
    }

}
