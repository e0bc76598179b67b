/*
 * Runs when a place-call window ends. It sends IDLE and bumps the shared step unless the step is
 * already 4, broadcasts the end-call action, and then clears the static call flag, action and
 * step.
 */
package com.belrorix.voxox.external.ia.receivers;

import android.content.Context;

import com.belrorix.voxox.external.ia.broadcast.DataBroadcaster;

class PlaceCallTimeoutTask implements Runnable {

	final CommunicationBroadcastReceiver receiver;
	final Context context;
	
	PlaceCallTimeoutTask(CommunicationBroadcastReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		try
		{
			if(CommunicationBroadcastReceiver.callStep < 4) {
				DataBroadcaster.sendData(context, "IDLE");
				CommunicationBroadcastReceiver.callStep++;
			}
			receiver.sendEndCallBroadcast(context);
		}
		catch(Exception e)
		{
		}
		finally {
			// Because this is in finally, the state is cleared even if sending fails; the SIP
			// status receiver then stops handling events.
			CommunicationBroadcastReceiver.setCallInProgress(false);
			CommunicationBroadcastReceiver.setCallAction(CommunicationBroadcastReceiver.CallAction.NONE);
			CommunicationBroadcastReceiver.callStep = 0;
		}
	}
}
