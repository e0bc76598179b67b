/*
 * Opens the screen for a clicked preference on the host activity.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Intent;
import android.preference.Preference;

import com.belrorix.voxox.internal.SessionManager;
import com.voicepass.R;

class PreferenceClickListener implements Preference.OnPreferenceClickListener {

	final PreferenceActivity hostActivity;

	PreferenceClickListener(final PreferenceActivity activity) {
		this.hostActivity = activity;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		final boolean handled;

		// Preferences are matched by identity against the host's fields. The Find Me preference
		// starts FindMeNumbersActivity; the keypad preference starts CountrySelectionActivity for
		// a result, passing the saved country code and a title.
		if (preference == hostActivity.findMePreference) {
			final Intent intent = new Intent(hostActivity.context,
					FindMeNumbersActivity.class);
			hostActivity.startActivity(intent);
			handled = true;
		} else if (preference == hostActivity.keypadDefaultPreference) {
			final Intent intent = new Intent(hostActivity.context,
					CountrySelectionActivity.class);
			intent.putExtra(
					"SELECTED_COUNTRY",
					SessionManager.INSTANCE.getSavedCountryCode(hostActivity.context));
			intent.putExtra("TITLE",
					hostActivity.getString(R.string.info_country_code_lower));
			// Request code 0 identifies the country-selection result in the host's result
			// handling.
			hostActivity.startActivityForResult(intent,
					0);
			handled = true;
		} else {
			// Returning false lets any other preference fall through to default handling.
			handled = false;
		}

		return handled;
	}
}
