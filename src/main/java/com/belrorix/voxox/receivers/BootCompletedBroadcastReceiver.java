/*
 * Reacts to the boot-completed broadcast for a user who is still logged in by scheduling the
 * heartbeat alarm again and starting a login that reuses the stored SIP profile.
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
public class BootCompletedBroadcastReceiver extends BroadcastReceiver {
	private final String logTag = "BootCompletedBrdcstRcvr";


    /**
     * Restarts the heartbeat alarm and logs in again once the device has booted.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Null arguments make the receiver return without doing anything.
        if (intent == null || context == null) {
            return;
        }
        
        AppUtils.noOp(context);
        
        // Both conditions must hold, so a logged-out user gets no alarm and no login.
        if ( ( Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ) &&
        	 ( SessionManager.INSTANCE.isLoggedIn(context) ) ) {
        	
			new HeartBeatAlarmReceiver().scheduleAlarm(context);
			// USE_EXISTING keeps the stored profile, unlike the upgrade receiver, which asks for
			// CREATE_NEW.
			SessionManager2.INSTANCE.login(SipManager.ProfileMode.USE_EXISTING);
        	
        }
        
       
    }

}
