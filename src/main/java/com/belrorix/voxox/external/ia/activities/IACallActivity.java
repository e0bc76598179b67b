/*
 * Portrait screen that drives a SIP call from intents and broadcasts. onCreate binds SipService,
 * schedules CommandRunnable, and listens for end-call and incoming-call broadcasts. An intent
 * command either dials a number or arms the matching rules for the next incoming call. A matching
 * incoming call schedules DelayedCallRunnable after waitTime; that runnable calls acceptCall,
 * which connects the call and starts CallCheckTask to poll the call router. SipServiceConnection
 * fills in sipService, and dialNumber and hangUpSession do nothing while it is still null.
 */
package com.belrorix.voxox.external.ia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;
import com.belrorix.voxox.external.ia.broadcast.DataBroadcaster;
import com.belrorix.voxox.external.ia.receivers.CommunicationBroadcastReceiver;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.services.PushCallService;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.CrashCallbackRegistry;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

public class IACallActivity extends SherlockFragmentActivity {

	private final static String TAG = IACallActivity.class.getSimpleName();

	private final CrashCallbackRegistry timer = new CrashCallbackRegistry();
	private AsyncTask<Void, Void, Boolean> task;
	private boolean ended;

	private CallEventReceiver receiver;

	/**
	 * Created in onCreate on the main thread; it carries the checkRunnable and DelayedCallRunnable
	 * posts, all of which onDestroy removes.
	 */
	Handler handler;
	ISipService sipService;
	private ServiceConnection serviceConnection = new SipServiceConnection(this);
	String phoneNumber;
	/**
	 * These defaults apply when no command 2 arrives. Command 2 overwrites them, and 5000 ms is
	 * also its default wait.
	 */
	long waitTime = 5000;
	boolean matchNumber = false;
	boolean serviceBound = false;
	boolean matchLastDigits = false;

	Runnable checkRunnable = new CommandRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ia_call);
		bindService(new Intent(this, SipService.class), serviceConnection, BIND_AUTO_CREATE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		handler = new Handler();
		handler.postDelayed(checkRunnable, 3000);

		receiver = new CallEventReceiver();

		IntentFilter intentFilter = new IntentFilter("com.belrorix.voxox.external.ia.ACTION_END_CALL");
		intentFilter.addAction("com.belrorix.voxox.external.ia.ACTION_INCOMING_CALL");

		// Registered here and unregistered in onDestroy, so the end-call and incoming-call
		// broadcasts reach the activity only while it exists.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unbinding and unregistering may throw if the bind or registration never took effect.
		// Each is wrapped on its own so the rest of the teardown still runs.
		try {
			unbindService(serviceConnection);
		}
		catch (Exception e) {
			// Nothing todo just tear down other stuffs
		}

		try {
			unregisterReceiver(receiver);
		}
		catch (Exception e) {
			// Nothing todo just tear down other stuffs
		}

		// Dropping every pending post keeps a queued CommandRunnable or DelayedCallRunnable from
		// running against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		sipService = null;
		timer.clearCallbacks();
		super.onDestroy();
	}

	/**
	 * Does nothing until the service is bound. Failures from placeCallOrRetry are swallowed, so
	 * callers get no sign that the call failed.
	 */
	protected void dialNumber(String number) {
		if (sipService != null) {
			try {
				SipManager.INSTANCE.placeCallOrRetry(sipService, number, true);
			}
			catch (Exception e) {
			}
		}
	}


	private void cancelTask() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	/**
	 * Cancels any running check first so that at most one CallCheckTask polls at a time. The call
	 * id becomes the task's number argument.
	 */
	private void startCheck(String callId) {
		VoxoxApp context = VoxoxApp.getInstance();
		cancelTask();

		task = new CallCheckTask(this, context, callId).execute(new Void[]{null, null, null});
	}

	/**
	 * Returns true only when an active session was found and a hangup was requested. No service,
	 * no active call, or any exception gives false. ended is set first, before any of these
	 * checks.
	 */
	private boolean hangUpSession() {
		try {
			ended = true;
			if (sipService != null) {
				SipCallSession session = findActiveSession(sipService);
				if (session != null) {
					sipService.hangup(session.getCallId(), 0);
					return true;
				}
			}
		}
		catch (Exception e) {
		}
		return false;
	}

	/**
	 * Scans all calls and keeps the last active one, so when several sessions are active the later
	 * array entry wins. Returns null when none is active or when getCalls throws.
	 */
	private SipCallSession findActiveSession(ISipService sipService) {
		SipCallSession session2 = null;
		try {
			SipCallSession[] sipCallSessions = sipService.getCalls();

			if (sipCallSessions != null && sipCallSessions.length > 0) {
				for (SipCallSession sipSession : sipCallSessions) {

					if (sipSession.isActive()) {
						session2 = sipSession;
					}
				}
			}
		}
		catch (Exception e) {
		}
		return session2;
	}

	private void handleIncomingCall(Context context, String pushCallId, String callTarget, SipCallSession session) {

		// The remote contact is wrapped in angle brackets before extractSipUser pulls out the user
		// part that serves as the caller id.
		String callerIdSip = session.getRemoteContact();
		callerIdSip = "<" + callerIdSip + ">";
		callerIdSip = PhoneNumbers.extractSipUser(callerIdSip);

		boolean isMatched = false;


		// With both flags set, the last 10 digits are compared; with matchNumber off, any caller
		// is accepted; with matchNumber alone, the last 15 digits are compared.
		if (matchNumber && matchLastDigits) {
			String first = PhoneNumbers.getLast10Digits(callerIdSip);
			String second = PhoneNumbers.getLast10Digits(phoneNumber);

			isMatched = first.equals(second);
		}
		else if (!matchNumber) {
			isMatched = true;
		}
		else {
			String mycallerId = PhoneNumbers.getLast15Digits(callerIdSip);
			String retId = PhoneNumbers.getLast15Digits(phoneNumber);
			isMatched = mycallerId.equals(retId);
		}

		if (isMatched) {
			// The call is accepted only after waitTime ms. Ringing is broadcast only while the
			// shared call step is below 2, and each send advances the step by one.
			handler.postDelayed(new DelayedCallRunnable(this, pushCallId, callTarget), waitTime);
			if (CommunicationBroadcastReceiver.isCallInProgress() && CommunicationBroadcastReceiver.getCallStep() < 2) {
				DataBroadcaster.sendData(context, "Ringing");
				CommunicationBroadcastReceiver.setCallStep(CommunicationBroadcastReceiver.getCallStep() + 1);
			}
		}
	}

	final void acceptCall(String callId, String callTarget) {

		// Analytics are started even when callTarget is null and nothing gets connected.
		AnalyticsTracker.getInstance().startCall(true, "", AnalyticsTracker.CallSource.INCOMING);
		if (callTarget != null) {
			Intent intent = new Intent("com.belrorix.voxox.services.PushCallService.userTakeCall");
			PushCallService.sendCommand(intent);

			SipManager.INSTANCE.connectIncomingCall2(sipService, callTarget);

		}
		else {
			// Without a target, clearing callId skips the server check below; an empty id skips it
			// as well.
			callId = null;
		}

		if (!TextUtils.isEmpty(callId)) {
			startCheck(callId);
		}
	}

	class CallEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// End-call hangs up any active session and then closes the screen, whether or not a
			// hangup actually happened.
			if (action.equals("com.belrorix.voxox.external.ia.ACTION_END_CALL")) {
				hangUpSession();

				finish();
			}
			else if (action.equals("com.belrorix.voxox.external.ia.ACTION_INCOMING_CALL")) {
				// The incoming-call broadcast carries the push call id, the call target, and the
				// SipCallSession whose remote contact is matched against the expected number.
				String id = intent.getStringExtra("com.belrorix.voxox.services.GcmIntentService.pushCallHttpListenerId");
				String target = intent.getStringExtra("call_target");
				SipCallSession session = (SipCallSession) intent.getParcelableExtra("call_info");

				handleIncomingCall(context, id, target, session);

			}
		}
	}
}
