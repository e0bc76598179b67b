/*
 * Finishes the MyLocationMapFragmentActivity it holds when any button of the dialog is clicked;
 * the button index is ignored.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final MyLocationMapFragmentActivity activity;

    FinishOnClickListener(MyLocationMapFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
