package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Default listener for going to the location settings from the message composer.
 *
 */
class LocationSettingsListener implements DialogInterface.OnClickListener
{
	final UniversalMessagingActivity activity;
	
	LocationSettingsListener(UniversalMessagingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Opens the system location settings on top of the composer, which stays in the back stack
		// so the user returns to it.
		this.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
