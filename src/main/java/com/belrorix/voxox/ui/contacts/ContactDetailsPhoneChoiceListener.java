/*
 * Handles a tap in a phone number choice dialog by closing it and passing the chosen number to the
 * activity.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.DialogInterface;

import java.util.List;

class ContactDetailsPhoneChoiceListener implements
DialogInterface.OnClickListener {
	final ContactDetailsActivity activity;
	final List items;

	ContactDetailsPhoneChoiceListener(ContactDetailsActivity activity,
			List items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		dialog.cancel();
		// item is the tapped row index, so items must hold Strings in the dialog's row order, or
		// the cast throws.
		activity.setInviteNumber((String) items.get(item));
	}
}
