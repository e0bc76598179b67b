/*
 * Reacts to the package-replaced broadcast for a user who is still logged in by scheduling the
 * heartbeat alarm again and starting a login that creates a new SIP profile.
 */
package com.belrorix.voxox.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.utils.AppUtils;

/**
 * Sub-class BroadcastReceiver to catch an intent.
 *
 */
public class UpgradeBroadcastReceiver extends BroadcastReceiver {
	private final String logTag = "UpgradeBroadcastRcvr";


    /**
     * Restarts the heartbeat alarm and logs in again after the app has been replaced.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Null arguments make the receiver return without doing anything.
        if (intent == null || context == null) {
            return;
        }
        
        AppUtils.noOp(context);
        
        // Both conditions must hold; a logged-out user gets neither the alarm nor the login.
        if ( ( Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) ) &&
        	 ( SessionManager.INSTANCE.isLoggedIn(context) ) ) {
        	
			new HeartBeatAlarmReceiver().scheduleAlarm(context);
			// CREATE_NEW rebuilds the profile after an upgrade, whereas the boot receiver passes
			// USE_EXISTING.
			SessionManager2.INSTANCE.login(SipManager.ProfileMode.CREATE_NEW);
        	
        }
        
       
    }

}
