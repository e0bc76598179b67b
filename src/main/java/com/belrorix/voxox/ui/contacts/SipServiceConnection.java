/*
 * Binds ContactDetailsActivity to the SIP service and places the pending call to the activity's
 * sipAddress as soon as the binder arrives.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.csipsimple.api.ISipService;
import com.belrorix.voxox.protocols.sip.SipManager;

class SipServiceConnection implements ServiceConnection
{
    final ContactDetailsActivity activity;

    SipServiceConnection(final ContactDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service)
    {
        activity.sipService = ISipService.Stub.asInterface(service);
        SipManager.INSTANCE.placeCall2(activity.sipService, activity.sipAddress);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name)
    {
        // Cleared so SipStartReceiver binds again instead of calling through a disconnected
        // service.
        activity.sipService = null;
    }
}
