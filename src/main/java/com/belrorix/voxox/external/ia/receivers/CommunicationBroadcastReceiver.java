/*
 * Starts automated place-call and answer-call sessions from broadcast requests, and holds the
 * static state shared with the SIP status receiver and the timeout tasks. A request sets the
 * in-progress flag and call action, reports IDLE with the step at 1, and schedules a timeout task
 * on a Handler. It then launches IACallActivity with command number 1 for placing or 2 for
 * answering. Status events advance the step in between. The timeout task finally broadcasts the
 * end-call action and resets the flag, action and step.
 */
package com.belrorix.voxox.external.ia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.belrorix.voxox.external.ia.activities.IACallActivity;
import com.belrorix.voxox.external.ia.broadcast.DataBroadcaster;

public class CommunicationBroadcastReceiver extends BroadcastReceiver {
	
	private static boolean callInProgress = false;
	private static CallAction callAction = CallAction.NONE;

	/**
	 * Package-visible so the timeout tasks can read and increment it directly. It is 0 after a
	 * reset, 1 when a request starts, and 4 once the closing IDLE is reported.
	 */
	static int callStep = 0;
	

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null)
		{
			// An answer request without a duration extra is ignored, while a place request without
			// one falls back to a duration of 0.
			if(intent.getAction().equals("com.belrorix.voxox.external.ia.ACTION_PLACE_CALL"))
			{
				handlePlaceCall(context, intent);
			}
			else if(intent.getAction().equals("com.belrorix.voxox.external.ia.ACTION_ANSWER_CALL") && intent.hasExtra("INTENT_EXTRA_DURATION"))
			{
				handleAnswerCall(context, intent);
			}
		}
	}

	private void handlePlaceCall(Context context, Intent intent) {
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_PHONE_NUMBER");
		long duration = intent.getLongExtra("INTENT_EXTRA_DURATION", 0);

		// The Handler is bound to the Looper of the thread running onReceive, so the timeout task
		// later runs on that same thread.
		Handler handler = new Handler();
		PlaceCallTimeoutTask task = new PlaceCallTimeoutTask(this, context);
		
		CommunicationBroadcastReceiver.setCallInProgress(true);
		CommunicationBroadcastReceiver.setCallAction(CallAction.PLACE_CALL);

		
		// Five seconds are taken off long durations. For example, 12000 ms runs the task after
		// 7000 ms, while 3000 ms keeps the full 3000 ms.
		if(duration > 5000) handler.postDelayed(task, duration - 5000);
		else handler.postDelayed(task, duration);

		
		DataBroadcaster.sendData(context, "IDLE");
		// Every new request restarts at step 1, overwriting whatever an earlier session left.
		callStep = 1;
	
		launchCallActivity(context, phoneNumber);
	}	
		
	private void launchCallActivity(Context context, String phoneNumber)
	{
		final int COMMAND_NUMBER = 1;
		
		Intent intent = new Intent(context, IACallActivity.class);
		
		intent.putExtra("INTENT_EXTRA_COMMAND_NUMBER", COMMAND_NUMBER);
		intent.putExtra("INTENT_EXTRA_PHONE_NUMBER", phoneNumber);
		// NEW_TASK is needed because the receiver's Context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	private void handleAnswerCall(Context context, Intent intent){
		long answerCallDuration = intent.getLongExtra("INTENT_EXTRA_DURATION", 0);
		String phoneNumber = intent.getStringExtra("INTENT_EXTRA_PHONE_NUMBER");
		// The wait time defaults to 5000 ms and both match flags default to false when their
		// extras are absent. All three are passed unchanged to the activity.
		long waitTime = 5000;
		if(intent.hasExtra("INTENT_EXTRA_WAIT_TIME"))
			waitTime = intent.getLongExtra("INTENT_EXTRA_WAIT_TIME", waitTime);
		
		boolean hasNumberMatch = false;
		if(intent.hasExtra("INTENT_EXTRA_NUMBER_MATCH"))
			hasNumberMatch = intent.getBooleanExtra("INTENT_EXTRA_NUMBER_MATCH", hasNumberMatch);
		
		boolean hasNumberMatchOnLastTenDigits = false;
		if(intent.hasExtra("INTENT_EXTRA_LAST_10_DIGIT_MATCH"))
			hasNumberMatchOnLastTenDigits = intent.getBooleanExtra("INTENT_EXTRA_LAST_10_DIGIT_MATCH", hasNumberMatchOnLastTenDigits);

		Handler handler = new Handler();
		AnswerCallTimeoutTask task = new AnswerCallTimeoutTask(this, context );

		CommunicationBroadcastReceiver.setCallInProgress(true);
		CommunicationBroadcastReceiver.setCallAction(CallAction.ANSWER_CALL);

		DataBroadcaster.sendData(context, "IDLE");
		callStep = 1;
		
		// Same timing rule as placing a call: 8000 ms ends after 3000 ms.
		if(answerCallDuration > 5000) handler.postDelayed(task, answerCallDuration - 5000);
		else handler.postDelayed(task, answerCallDuration);

		launchAnswerActivity(context, phoneNumber, waitTime, hasNumberMatch, hasNumberMatchOnLastTenDigits);
	}

	private boolean launchAnswerActivity(Context context, String phoneNumber, long waitTime, boolean hasNumberMatch, boolean hasNumberMatchOnLastTenDigits)
	{
		final int COMMAND_NUMBER = 2;

		Intent intent = new Intent(context, IACallActivity.class);

		intent.putExtra("INTENT_EXTRA_COMMAND_NUMBER", COMMAND_NUMBER);
		intent.putExtra("INTENT_EXTRA_PHONE_NUMBER", phoneNumber);
		intent.putExtra("INTENT_EXTRA_WAIT_TIME", waitTime);
		intent.putExtra("INTENT_EXTRA_NUMBER_MATCH", hasNumberMatch);
		intent.putExtra("INTENT_EXTRA_LAST_10_DIGIT_MATCH", hasNumberMatchOnLastTenDigits);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		return false;
	}

	
	boolean sendEndCallBroadcast(Context context)
	{
		final String INTENT_ACTION = "com.belrorix.voxox.external.ia.ACTION_END_CALL";

		Intent intent = new Intent();
		intent.setAction(INTENT_ACTION);
		// The broadcast carries only the action, so every receiver registered for that action gets
		// it.
		context.sendBroadcast(intent);
		
		return false;
	}

	
	/**
	 * The SIP status receiver acts only on PLACE_CALL and ANSWER_CALL; NONE means no session is
	 * open.
	 */
	public static enum CallAction {
		NONE,
		PLACE_CALL,
		ANSWER_CALL
	}
	
	public static boolean isCallInProgress() {
		return callInProgress;
	}
	public static void setCallInProgress(boolean callInProgress) {
		CommunicationBroadcastReceiver.callInProgress = callInProgress;
	}
	public static CallAction getCallAction() {
		return callAction;
	}
	public static void setCallAction(CallAction csipCallAction) {
		CommunicationBroadcastReceiver.callAction = csipCallAction;
	}
	public static int getCallStep() {
		return callStep;
	}
	public static void setCallStep(int callStep) {
		CommunicationBroadcastReceiver.callStep = callStep;
	}
}
