/*
 * Finishes the MyLocationMapFragmentActivity it holds whenever the dialog it listens to is
 * cancelled, such as by the back key.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final MyLocationMapFragmentActivity activity;

    FinishOnCancelListener(MyLocationMapFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
