/*
 * Handles the result of a caller ID lookup for the number passed to its constructor.
 */
package com.belrorix.voxox.ui.preferences;

import android.view.View;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.ui.contacts.CallerIdDialogFragment;
import com.belrorix.voxox.utils.AppUtils;

class CallerIdPickListener implements CallerIdDialogFragment.LookupCallback {

	final SetCallerIdActivity activity;
	final String number;

	CallerIdPickListener(final SetCallerIdActivity activity, final String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onLookupComplete (final boolean status, final String response) {
		// On success the progress bar is hidden and that number is saved through the activity; on
		// failure the response text is shown as a toast and nothing is saved.
		if (status) {
			activity.progressBar.setVisibility(View.GONE);

			activity.saveCallerId(number);
		} else {
			AppUtils.showToast(VoxoxApp.getInstance(), response, true);
		}
	}
}
