/*
 * Logs whether in-app billing setup succeeded, as a warning on failure and as a debug line on
 * success; nothing else reacts to the result.
 */
package com.belrorix.voxox.ui.preferences;

import android.util.Log;

import com.belrorix.voxox.billing.IabHelper;
import com.belrorix.voxox.billing.IabResult;

class IabSetupListener implements IabHelper.OnIabSetupFinishedListener {
	final CredtisActivity hostActivity;

	IabSetupListener(final CredtisActivity activity) {
		hostActivity = activity;
	}

	@Override
	public void onIabSetupFinished(final IabResult result) {
		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			Log.w("$$$$", "Problem setting up In-app Billing: " + result);
		} else {
			Log.d("$$$$", "setup success");
		}
	}
}
