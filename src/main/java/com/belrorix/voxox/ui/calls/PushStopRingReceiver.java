package com.belrorix.voxox.ui.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.csipsimple.api.SipCallSession;
import com.belrorix.voxox.internal.NotificationHelper;
import com.belrorix.voxox.services.PushCallService;

class PushStopRingReceiver extends BroadcastReceiver {

    final InCallActivity activity;

    PushStopRingReceiver(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Counts as present only when an active session exists and reports i().
        SipCallSession incomingCall = activity.pickActiveSession();
        boolean incomingCallPresent =
                ((incomingCall != null) && (incomingCall.i()));

        if ("com.belrorix.voxox.services.PushCallService.pushStopRing".equals(action)) {

            // No call: report a missed call, drop the ongoing notification and close the screen.
            if (!incomingCallPresent) {
                Intent voiceMailActivityIntent = new Intent("com.belrorix.voxox.services.PushCallService.userMissedCall");
                PushCallService.handleIntent(voiceMailActivityIntent);

                new NotificationHelper().cancelOngoingCallNotification();
                activity.finish();

            } else {
                // With a call present, only a push-originated call is reported missed and cleared;
                // other calls are left alone.
                if (activity.pushCallSession != null) {
                    Intent voiceMailActivityIntent = new Intent("com.belrorix.voxox.services.PushCallService.userMissedCall");
                    PushCallService.handleIntent(voiceMailActivityIntent);

                    // Remove the notifications
                    activity.clearPushCall();
                }
            }
        }
    }
}
