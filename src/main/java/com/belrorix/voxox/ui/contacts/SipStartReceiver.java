/*
 * Waits for the SIP service start broadcast, then places the pending call for
 * ContactDetailsActivity. If the service is already bound, the call goes through it directly.
 * Otherwise the receiver binds first, and SipServiceConnection places the call on connection.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrorix.voxox.protocols.sip.SipManager;

class SipStartReceiver extends BroadcastReceiver
{
    final ContactDetailsActivity activity;

    SipStartReceiver(final ContactDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        Log.i(ContactDetailsActivity.TAG, "mSipStartBroadcastReceiver.onReceive() : called. Intent = " + intent);
        String action = intent.getAction();
        // Other actions are ignored and leave the receiver registered. The start action
        // unregisters it after one call attempt.
        if ("com.csipsimple.service.SIP_START_COMPLETE".equals(action))
        {
            if (activity.sipService == null)
            {
                Intent bindSipIntent = new Intent("com.csipsimple.service.SipService");
                // setPackage restricts the bind to the service in the app's own package.
                bindSipIntent.setPackage(activity.getPackageName());
                activity.bindService(bindSipIntent, activity.sipConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                SipManager.INSTANCE.placeCall2(activity.sipService, activity.sipAddress);
            }
            activity.unregisterSipReceiver();
        }
    }
}
