/*
 * Service connection for InCallMediaControl. On bind it stores what b_2.a_2.a returns for the
 * binder in sipService, then refreshes the calls.
 */
package com.belrorix.voxox.ui.calls;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MediaServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        control.sipService = com.csipsimple.api.b_2.a_2.a(service);
        // refreshCalls runs only after sipService is assigned, so it can already use the service.
        control.refreshCalls();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    }

    MediaServiceConnection(InCallMediaControl inCallControl) {
        control = inCallControl;
    }

    final InCallMediaControl control;

}
