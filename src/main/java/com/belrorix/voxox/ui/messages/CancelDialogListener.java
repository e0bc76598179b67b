/*
 * Dialog button handler that cancels its dialog on any click, so the dialog's cancel listener, if
 * one is set, also runs.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

/**
 * Default listener for cancelling out of a dialog.
 *
 */
class CancelDialogListener implements DialogInterface.OnClickListener
{
	final UniversalMessagingActivity activity;
	
	CancelDialogListener(UniversalMessagingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
