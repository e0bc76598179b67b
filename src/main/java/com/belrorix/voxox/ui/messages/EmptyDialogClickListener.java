/*
 * Dialog click handler whose onClick does nothing, so a click runs only the dialog's own handling.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	final UniversalMessagingActivity activity;
	EmptyDialogClickListener(UniversalMessagingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
