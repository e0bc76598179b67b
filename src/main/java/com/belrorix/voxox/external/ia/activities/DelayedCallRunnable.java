/*
 * Deferred step that handleIncomingCall posts after waitTime. When it runs, it accepts the pushed
 * call using the stored id and target.
 */
package com.belrorix.voxox.external.ia.activities;

class DelayedCallRunnable implements Runnable {

	final IACallActivity activity;
	final String pushCallId, callTarget;

	DelayedCallRunnable(IACallActivity activity, String pushCallId, String callTarget) {
		this.activity = activity;
		this.pushCallId = pushCallId;
		this.callTarget = callTarget;
	}

	@Override
	public void run() {
		activity.acceptCall(pushCallId, callTarget);
	}
}
