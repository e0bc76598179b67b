/*
 * Forwards a click on the in-call dialpad's decline button to the dialog's callback as notice 1.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

class DeclineClickListener implements View.OnClickListener {

    final DtmfDialogFragment dialogFragment;

    DeclineClickListener(DtmfDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(View v) {
        dialogFragment.notifyCallback(1);
    }

}
