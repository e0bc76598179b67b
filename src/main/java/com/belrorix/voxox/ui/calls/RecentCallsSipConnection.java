/*
 * Service connection used by RecentCallsFragment. Once bound, it stores what b_2.a_2.a returns for
 * the binder in sipService and places a call to selectedNumber through SipManager.placeCall2.
 */
package com.belrorix.voxox.ui.calls;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belrorix.voxox.protocols.sip.SipManager;

class RecentCallsSipConnection implements ServiceConnection {

    RecentCallsSipConnection(RecentCallsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName comp, IBinder binder) {
        fragment.sipService = com.csipsimple.api.b_2.a_2.a(binder);

        // selectedNumber must be set before binding starts, because the call is placed as soon as
        // the connection comes up.
        SipManager.INSTANCE.placeCall2(fragment.sipService, fragment.selectedNumber);
    }

    @Override
    public void onServiceDisconnected(ComponentName comp) {
        // With the field cleared, SipStartReceiver binds again on its next start event instead of
        // calling placeCall2 directly.
        fragment.sipService = null;
    }

    final RecentCallsFragment fragment;

}
