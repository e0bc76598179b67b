package com.belrorix.voxox.ui.calls;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.AppUtils;

class ConferenceResultCallback implements SipManager.StatusCallback {

    final InCallActivity activity;

    ConferenceResultCallback(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatus(boolean success, String result) {
        // Success refreshes the transfer view and tracks a flip-call event. Failure shows the
        // result text using the application context.
        if (success) {
            activity.callCard.updateTransferView();
            AnalyticsTracker.getInstance().trackFlipCall();
        } else {
            AppUtils.showToast(VoxoxApp.getInstance(), result, true);
        }
    }
}
