/*
 * Runnable that, when run, sends the push-call stop-ring action through the application's
 * LocalBroadcastManager. Any local receiver registered for that action is notified.
 */
package com.belrorix.voxox.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belrorix.voxox.internal.VoxoxApp;

class StopRingRunnable implements Runnable {
    final PushCallService.PushCallNotifier owner;

    StopRingRunnable(PushCallService.PushCallNotifier owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.setAction("com.belrorix.voxox.services.PushCallService.pushStopRing");
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
    }
}
