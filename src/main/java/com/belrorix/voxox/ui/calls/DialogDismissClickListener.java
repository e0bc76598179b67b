/*
 * Click listener that dismisses a CallDetailsDialogFragment, whichever view was clicked.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

class DialogDismissClickListener implements android.view.View.OnClickListener {

    final CallDetailsDialogFragment fragment;

    DialogDismissClickListener(CallDetailsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }
}
