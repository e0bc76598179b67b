/*
 * Dialog click listener that keeps a details activity reference but takes no action for any item
 * or button pressed.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.DialogInterface;

class ContactDetailsDialogCancelListener implements
DialogInterface.OnClickListener {
	final ContactDetailsActivity activity;

	ContactDetailsDialogCancelListener(ContactDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		// Do nothing
	}
}
