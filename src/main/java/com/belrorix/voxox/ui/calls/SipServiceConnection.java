package com.belrorix.voxox.ui.calls;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

class SipServiceConnection implements ServiceConnection {

    final InCallActivity activity;

    SipServiceConnection(InCallActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
        // keyVolumeEnabled tracks whether the service is bound.
        activity.sipService = com.csipsimple.api.b_2.a_2.a(service);
        activity.keyVolumeEnabled = true;
        // After a push call the initial session and media load is skipped.
        if (!InCallActivity.pushCallReceived) {
            try {
                activity.sessions = activity.sipService.j();
                activity.mediaState = activity.sipService.k();
                activity.runOnUiThread(activity.new CallStateUpdater());
                activity.runOnUiThread(activity.new MediaStateUpdater());
            } catch (RemoteException e) {
            }
        }
    }

    public void onServiceDisconnected(ComponentName className) {
        // sessions is dropped so a stale list is not read after disconnect.
        activity.keyVolumeEnabled = false;
        activity.sessions = null;
    }
}
