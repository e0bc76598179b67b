package com.belrorix.voxox.ui.contacts;

import android.view.View;

class ContactDetailsShowPanelClickListener implements View.OnClickListener {
	// Shows the main avatar view and hides the full one
	final ContactDetailsActivity activity;

	ContactDetailsShowPanelClickListener(ContactDetailsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Both views are switched in one click so that only one avatar is shown at a time.
	 */
	@Override
	public void onClick(View v) {
		activity.mainAvatarView.setVisibility(View.VISIBLE);
		activity.fullAvatarView.setVisibility(View.GONE);
	}
}
