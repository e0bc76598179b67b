package com.belrorix.voxox.ui.calls;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning true marks each event handled, so views underneath never see it.
 */
class TouchBlockListener implements View.OnTouchListener {

    final InCallActivity activity;

    TouchBlockListener(InCallActivity activity) {
        this.activity = activity;
    }

    // Consume all touch events
    public boolean onTouch(View v, MotionEvent ev) {
        return true;
    }
}
