/*
 * Long-pressing the bound view opens the activity's invite dialog for its current phone number.
 */
package com.belrorix.voxox.ui.contacts;

import android.view.View;

class ContactDetailsLongClickListener implements View.OnLongClickListener {
	final ContactDetailsActivity activity;

	ContactDetailsLongClickListener(ContactDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		activity.showInviteDialog(activity.phoneNumber);
		// Returning true marks the long press as consumed.
		return true;
	}
}
