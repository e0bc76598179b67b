/*
 * Completes the dialer's bind-then-call path: DialerSipStartReceiver starts the bind when no
 * binder is held, and this connection stores the binder on the fragment and places the call for
 * the static DialerFragment.pendingNumber.
 */
package com.belrorix.voxox.ui.calls;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.csipsimple.api.ISipService;
import com.belrorix.voxox.protocols.sip.SipManager;

/**
 * Keeps the bound service on the fragment and places the pending call as soon as the binding is
 * up.
 */
class DialerServiceConnection implements ServiceConnection {
    final DialerFragment fragment;

    DialerServiceConnection(DialerFragment dialerFragment) {
        fragment = dialerFragment;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        fragment.sipService = ISipService.Stub.asInterface(iBinder);
        // The call is placed as soon as the binder arrives, because the start receiver that bound
        // the service has already unregistered.
        SipManager.INSTANCE.placeCall2(fragment.sipService, DialerFragment.pendingNumber);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Cleared so the next start broadcast binds again instead of using a dead binder.
        fragment.sipService = null;
    }
}
