/*
 * Connects UniversalMessagingActivity to the local XmppService. On connect it stores the service's
 * XMPP manager in the activity's xmppConnection field and then refreshes chat state. A disconnect
 * leaves that field as it was.
 */
package com.belrorix.voxox.ui.messages;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belrorix.voxox.services.XmppService;

class UniversalMessagingServiceConnection implements ServiceConnection {
    final UniversalMessagingActivity activity;

    UniversalMessagingServiceConnection(UniversalMessagingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast holds only when the bound binder is XmppService's LocalBinder, which requires a
        // bind within the same process.
        XmppService xmppService = ((XmppService.LocalBinder) service).getService();
        activity.xmppConnection = xmppService.getXmppManager();

        // Chat state is updated on every connect.
        activity.updateChatState();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        /* Don't do anything */
    }
}
