package com.belrorix.voxox.ui.calls;

import android.view.View;

/**
 * Hands the end-call press to updateAllCalls() on the activity.
 */
class EndCallClickListener implements View.OnClickListener {

    final InCallActivity activity;

    EndCallClickListener(InCallActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.updateAllCalls();
    }
}
