package com.belrorix.voxox.ui.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.csipsimple.api.MediaState;
import com.csipsimple.api.SipCallSession;
import com.belrorix.voxox.services.PushCallService;

/**
 * Handles SIP call, media and SAS broadcasts. UI work is posted with runOnUiThread.
 */
class CallStateReceiver extends BroadcastReceiver {

    final InCallActivity activity;

    CallStateReceiver(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.csipsimple.service.CALL_CHANGED")) {
            if (activity.sipService != null) {
                try {
                	// Sessions are refreshed and read under sessionLock, so readers holding the
                	// lock see one consistent list.
                	synchronized (activity.sessionLock) {
                        Log.d("InCallActivity",
                            "callStateReceiver.onReceive() : ACTION_SIP_CALL_CHANGED");
                    	activity.sessions = activity.sipService.j();

                        SipCallSession currentCall = activity.pickActiveSession();
                        // Tells the push service of a hang-up when at most one call is counted and
                        // there is no active call or it reports o().
                        if ((activity.countVideoCalls() <= 1) &&
                        		((currentCall == null) || (currentCall.o()))) {
                            Intent pushCallIntent = new Intent("com.belrorix.voxox.services.PushCallService.userHangup");
                            PushCallService.handleIntent(pushCallIntent);
                        }

                        boolean hasOutgoing = activity.hasOutgoingCall();
                        SipCallSession lastCall = activity.getLastActiveSession();
                        // Compares with the count stored at the previous event; for example, 2
                        // before and 1 now gives −1, exactly one call gone.
                        int numCallsDelta = activity.countVideoCalls() - activity.pendingAction;

                        // Acts on the remaining call only when it was not keypad-dialed and none
                        // is outgoing.
                        if (!hasOutgoing && (lastCall != null)
                        		&& !activity.keypadDialed && (numCallsDelta == -1)) {
                            activity.sipService.a(lastCall.a(), true);
                        }

                        // keypadDialed is reset when no call remains or several are up.
                        if ((lastCall == null) || (activity.countVideoCalls() > 1))
                        	activity.keypadDialed = false;

                        // Keep track of the call count to see if it changes with the next event
                        activity.pendingAction = activity.countVideoCalls();

                        // Leave conference mode once the conference session is gone or idle
                        if (InCallActivity.conferenceMode) {
                        	SipCallSession sessionInConf = activity.getConferenceSession();
                        	if ((sessionInConf == null) || sessionInConf.o()) {
                        		InCallActivity.conferenceMode = false;
                        		InCallActivity.conferenceNumber = null;
                                activity.conferenceTitle = null;
                        	}
                        }

                        // If we are transitioning in or out of conference mode, handle that here
                        if (activity.callCard != null) {
                        	if (activity.isConferenceSession(activity.pickActiveSession()))
                        		activity.callCard.setConferenceCallState(true);
                        	else
                        		activity.callCard.setConferenceCallState(false);
                        }

                        SipCallSession waitingCall = activity.getLastIncomingCall();
	                	// pendingAction was just set to the current count. A waiting call is shown
	                	// only with more than 2; otherwise the normal update runs.
	                	if ((waitingCall != null) && (activity.pendingAction > 2)) {
				            activity.showWaitingCall(waitingCall);
	                	} else {
				            activity.runOnUiThread(activity.new CallStateUpdater());
	                	}
                	}


                } catch (RemoteException ex) {
                }
            }
        } else if (action.equals("com.csipsimple.service.MEDIA_CHANGED")) {
            if (activity.sipService != null) {
                try {
                    MediaState newMediaState = activity.sipService.k();
                    Log.d("InCallActivity",
                        "callStateReceiver.onReceive() : ACTION_SIP_MEDIA_CHANGED");
                    synchronized (activity.sessionLock) {
                        // The UI refresh is posted only when the media state actually changed.
                        if (!newMediaState.equals(activity.mediaState)) {
                            activity.mediaState = newMediaState;
                            activity.runOnUiThread(activity.new MediaStateUpdater());
                        }
                    }

                } catch (RemoteException ex) {
                }
            }

        } else if (action.equals("com.csipsimple.service.SHOW_SAS")) {

            SipCallSession incomingCall = intent.getParcelableExtra("call_info");
            // The SAS string arrives in EXTRA_SUBJECT.
            String sas = intent.getStringExtra(Intent.EXTRA_SUBJECT);

            activity.runOnUiThread(activity.new SasConfirmDialog(incomingCall, sas));
        }
    }
}
