package com.belrorix.voxox.ui.calls;

import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.utils.AppUtils;

class CallErrorCallback implements SipManager.CallResultListener {

    final InCallActivity activity;

    CallErrorCallback(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallResult(boolean success, String reason, String code, String callId) {
        // Success enters conference mode. callId becomes the title only when it is non-null.
        if (success) {
            activity.callCard.setConferenceCallState(true);
            InCallActivity.conferenceMode = true;

            if (callId != null) {
                activity.conferenceTitle = callId;
            }
        } else if (code != null) {
            try {
                int callCode = Integer.parseInt(code);
                // Only codes 413 and 414 show the reason. Other codes and non-numeric strings stay
                // silent.
                if ((callCode == 413) || (callCode == 414)) {
                    AppUtils.showToast(activity.getApplicationContext(),
                            reason, true);
                }

            } catch (NumberFormatException ex) {
            }
        }
        // The UI is refreshed after every result, success or not.
        activity.runOnUiThread(activity.new CallStateUpdater());
    }
}
