/*
 * Turns SIP call status broadcasts into coarse call states sent through DataBroadcaster, but only
 * while CommunicationBroadcastReceiver marks a call as in progress. Each event's session extra
 * yields two raw state codes. These are matched against the current call action, place or answer.
 * A matching pair sends a label and moves the shared call step, and step checks limit how often
 * each label can be repeated. A step of 4 records that the closing IDLE was sent, which the
 * timeout tasks also check.
 */
package com.belrorix.voxox.external.ia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.csipsimple.api.SipCallSession;
import com.belrorix.voxox.external.ia.broadcast.DataBroadcaster;

public class CSipCallStatusBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = CSipCallStatusBroadcastReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Events with no intent, or arriving outside a call window, are dropped, so nothing is
		// reported once a timeout task has reset the state.
		if(CommunicationBroadcastReceiver.isCallInProgress() && intent != null)
		{
			SipCallSession sipCallSession = null;
			try {
				// A missing or unreadable extra leaves the session null, and the event is skipped.
				sipCallSession = intent.getParcelableExtra("call_info");
			} catch (Exception e) {
				// ignore an extra that can't be read
			}
			if (sipCallSession != null) {
				handleCallState(context, sipCallSession.c(), sipCallSession.d());
			}
		}
	}

	// callState and mediaState are the raw state codes reported by the SIP session
	private void handleCallState(Context context, int callState, int mediaState) {
		// With CallAction.NONE neither branch matches and the event has no effect.
		if(CommunicationBroadcastReceiver.getCallAction() == CommunicationBroadcastReceiver.CallAction.PLACE_CALL)
		{
			if(callState == 6 && mediaState == 0)
			{
				// The step jumps straight to 4 instead of being incremented, so a later matching
				// event or the timeout task won't send a second IDLE.
				if(CommunicationBroadcastReceiver.getCallStep() < 4)
				{
					DataBroadcaster.sendData(context, "IDLE");
					CommunicationBroadcastReceiver.setCallStep(4);
				}
			}
			else if(callState == 1 && mediaState == 0)
			{
				//Calling
				DataBroadcaster.sendData(context, "Calling");
				// This branch has no step check: every matching event sends Calling and raises the
				// step, for example from 1 to 2.
				CommunicationBroadcastReceiver.setCallStep(CommunicationBroadcastReceiver.getCallStep() + 1);
			}
			else if(callState == 5 && mediaState == 1)
			{
				//Calling_Offhook
				if (CommunicationBroadcastReceiver.getCallStep() < 3) {
					DataBroadcaster.sendData(context, "Calling_Offhook");
					CommunicationBroadcastReceiver.setCallStep(CommunicationBroadcastReceiver.getCallStep() + 1);
				}
			}
		}
		else if (CommunicationBroadcastReceiver.getCallAction() == CommunicationBroadcastReceiver.CallAction.ANSWER_CALL)
		{
			if (callState == 6 && mediaState == 0){
				if (CommunicationBroadcastReceiver.getCallStep() < 4){
					DataBroadcaster.sendData(context, "IDLE");
					CommunicationBroadcastReceiver.setCallStep(4);
				}
			} else if((callState == 3 && mediaState == 0) 
					|| (callState == 2 && mediaState == 0)){
				CommunicationBroadcastReceiver.setCallStep(CommunicationBroadcastReceiver.getCallStep() + 1);
				DataBroadcaster.sendData(context, "Ringing");
			}	else if((callState == 3 && mediaState == 1) 
					|| (callState == 2 && mediaState == 1)){
				// Only an event at step 1, right after the answer request, sends Ringing here; at
				// step 2 or more the event is ignored.
				if (CommunicationBroadcastReceiver.getCallStep() < 2) {
					DataBroadcaster.sendData(context, "Ringing");
					CommunicationBroadcastReceiver.setCallStep(CommunicationBroadcastReceiver.getCallStep() + 1);
				}
			} else if(callState == 5 && mediaState == 1){
				if (CommunicationBroadcastReceiver.getCallStep() < 3) {
					DataBroadcaster.sendData(context, "Ringing_Offhook");
					CommunicationBroadcastReceiver.setCallStep(CommunicationBroadcastReceiver.getCallStep() + 1);
				}
			}
		}
	}

}
