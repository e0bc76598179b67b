/*
 * Forwards the session logout broadcast to the push-call service as its LOGOUT action, so a user
 * logout also ends push-call handling. Broadcasts with any other action are ignored.
 */
package com.belrorix.voxox.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LogoutReceiver extends BroadcastReceiver {
    final PushCallService pushService;

    LogoutReceiver(PushCallService pushService) {
        this.pushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if  ("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT".equals(action)) {
            pushService.doPushCallAction(PushCallService.PushCallAction.LOGOUT);
        }
    }
}
