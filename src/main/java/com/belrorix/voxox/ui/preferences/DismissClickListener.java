/*
 * Closes the upgrade-plan dialog when its close button is pressed.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final UpgradePlanDialogFragment dialog;

	DismissClickListener(final UpgradePlanDialogFragment dialog) {
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick (final DialogInterface dialog, final int which) {
		// Dismisses through the stored fragment; the parameter of the same name is the raw
		// DialogInterface and is not used.
		this.dialog.dismiss();
	}
}
