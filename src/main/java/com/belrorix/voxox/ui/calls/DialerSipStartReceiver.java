/*
 * Reacts to the SIP start broadcast for the dialer. If the fragment has no binder yet, it binds
 * through DialerServiceConnection, which places the call on connect. Otherwise it places the call
 * here. Either way, it unregisters itself afterwards.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrorix.voxox.protocols.sip.SipManager;

/**
 * Fires once the SIP service reports it has started, then calls DialerFragment.pendingNumber.
 * Ignored while the fragment is detached.
 */
class DialerSipStartReceiver extends BroadcastReceiver {
    final DialerFragment fragment;

    DialerSipStartReceiver(DialerFragment dialerFragment) {
        fragment = dialerFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("DialerFragment", "mSipStartBroadcastReceiver.onReceive() : called. Intent = " + intent);
        Activity activity = fragment.getActivity();
        // A detached fragment or a missing activity means no screen to call from, so the broadcast
        // is dropped and the receiver stays registered.
        if (activity != null && !fragment.isDetached()) {
            String action = intent.getAction();
            if ("com.csipsimple.service.SIP_START_COMPLETE".equals(action)) {
                // CSipSimple is started.
                if (fragment.sipService == null) {
                    Intent service = new Intent("com.csipsimple.service.SipService");
                    // Setting the package keeps the bind to this app's own service.
                    service.setPackage(activity.getPackageName());
                    // Binding is asynchronous; the call is placed later, in
                    // DialerServiceConnection.onServiceConnected.
                    activity.bindService(service, fragment.sipConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // Already bound, so no new bind is needed and the call is placed at once.
                    SipManager.INSTANCE.placeCall2(fragment.sipService, DialerFragment.pendingNumber);
                }
                // Unregistered on both paths, so one start produces one call.
                fragment.unregisterSipReceiver();
            }
        }
    }
}
