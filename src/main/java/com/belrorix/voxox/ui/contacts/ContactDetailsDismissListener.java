/*
 * Dialog click listener tied to a details activity whose click handler does nothing, whichever
 * button is pressed.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.DialogInterface;

class ContactDetailsDismissListener implements
DialogInterface.OnClickListener {
	final ContactDetailsActivity activity;

	ContactDetailsDismissListener(ContactDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// Do nothing
	}
}
