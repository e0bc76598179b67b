/*
 * Waits for the SIP start-complete broadcast for RecentCallsFragment. If no service is held yet,
 * it binds one through sipConnection, which places the call once connected. Otherwise it places
 * the call to selectedNumber at once. It unregisters itself afterwards, so it acts on only one
 * start event.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrorix.voxox.protocols.sip.SipManager;

class SipStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("RecentCallsListFragment", "mSipStartBroadcastReceiver.onReceive() : called. Intent = " + intent);
        Activity activity = fragment.getActivity();
        if (activity != null && !fragment.isDetached()) {
            final String action = intent.getAction();

            if ("com.csipsimple.service.SIP_START_COMPLETE".equals(action)) {

                if (fragment.sipService == null) {
                    Intent sipServiceIntent = new Intent("com.csipsimple.service.SipService");
                    // Setting the package limits the service intent to this app.
                    sipServiceIntent.setPackage(activity.getPackageName());
                    activity.bindService(sipServiceIntent, fragment.sipConnection, Context.BIND_AUTO_CREATE);
                } else {
                    SipManager.INSTANCE.placeCall2(fragment.sipService, fragment.selectedNumber);
                }


                // This runs after either branch, including right after binding starts and before
                // the connection completes.
                fragment.unregisterSipReceiver();
            }
        }
    }

    SipStartReceiver(RecentCallsFragment fragment) {
        this.fragment = fragment;
    }

    final RecentCallsFragment fragment;
}
