package com.belrorix.voxox.ui.calls;

import com.belrorix.voxox.utils.CrashCallbackRegistry;

/**
 * On a reported crash, every call is hung up.
 */
class InCallCallback implements CrashCallbackRegistry.CrashCallback {

    final InCallActivity activity;

    InCallCallback(InCallActivity activity) {
        this.activity = activity;
    }

    public void onCrash() {
        activity.hangupAllCalls();
    }
}
