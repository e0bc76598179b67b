/*
 * Dialog button handler that dismisses its dialog and does nothing else.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final UniversalMessagingActivity.MessagesFragment fragment;
	DismissClickListener(UniversalMessagingActivity.MessagesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();				
	}
}
