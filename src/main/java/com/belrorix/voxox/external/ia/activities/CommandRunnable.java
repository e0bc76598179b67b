/*
 * Runnable that the activity posts three seconds after creation. It reposts itself every three
 * seconds until the SIP service is bound, then acts once on the command number of the launching
 * intent.
 */
package com.belrorix.voxox.external.ia.activities;

import android.content.Intent;

class CommandRunnable implements Runnable {

	final IACallActivity activity;

	CommandRunnable(IACallActivity activity) {
		this.activity = activity;
	}


	@Override
	public void run() {
		// checkRunnable is this same runnable, so this branch is a retry loop that ends once
		// SipServiceConnection sets sipService.
		if (activity.sipService == null) {
			activity.handler.postDelayed(activity. checkRunnable, 3000);
		}
		else {
			Intent intent = activity.getIntent();
			if (intent != null) {
				int command = intent.getIntExtra("INTENT_EXTRA_COMMAND_NUMBER", 0);

				// Command 1 dials the given number right away. Command 2 only stores the expected
				// caller and the matching rules that handleIncomingCall uses later. Any other
				// value, including the default 0, does nothing.
				switch (command) {
					case 1:
						String number = intent.getStringExtra("INTENT_EXTRA_PHONE_NUMBER");

						activity.dialNumber(number);
						break;
					case 2:
						// We are getting ready to receive incoming
						// call
						activity.phoneNumber = intent.getStringExtra("INTENT_EXTRA_PHONE_NUMBER");
						activity.waitTime = intent.getLongExtra("INTENT_EXTRA_WAIT_TIME", 5000);
						activity.matchNumber = intent.getBooleanExtra("INTENT_EXTRA_NUMBER_MATCH", false);
						activity.matchLastDigits = intent.getBooleanExtra("INTENT_EXTRA_LAST_10_DIGIT_MATCH", false);

						break;
				}
			}
		}
	}
}
