/*
 * Hangs up every call in the in-call activity when the session manager's user-logout broadcast
 * arrives. Any other action received is ignored.
 */
package com.belrorix.voxox.ui.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LogoutReceiver extends BroadcastReceiver {

    final InCallActivity activity;

    LogoutReceiver(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action string must match the sender's exactly; a mismatch means logout leaves calls
        // up.
        if ("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT".equals(action)) {
            activity.hangupAllCalls();
        }
    }

}
