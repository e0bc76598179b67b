/*
 * Saves the host activity's settings, shows a long toast saying the changes were applied, and then
 * closes the activity.
 */
package com.belrorix.voxox.ui.preferences;

import android.view.View;
import android.widget.Toast;

import com.voicepass.R;

class ApplyChangesClickListener implements View.OnClickListener {

	final AdvancedPreferencesActivity hostActivity;

	ApplyChangesClickListener(final AdvancedPreferencesActivity activity) {
		this.hostActivity = activity;
	}

	@Override
	public void onClick(final View v) {
		hostActivity.saveSettings();
		Toast.makeText(
				v.getContext(),
				hostActivity.getResources().getString(
						R.string.info_pref_changes_applied),
				Toast.LENGTH_LONG).show();

		// Finishing comes last so that saveSettings runs and the toast is queued while the
		// activity is still alive.
		hostActivity.finish();
	}
}
