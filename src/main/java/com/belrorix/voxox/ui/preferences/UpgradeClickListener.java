/*
 * Handles the upgrade button of the plan dialog by opening the plans page in a viewing app and
 * then dismissing the dialog.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

class UpgradeClickListener implements DialogInterface.OnClickListener {
	final UpgradePlanDialogFragment dialog;

	UpgradeClickListener(final UpgradePlanDialogFragment dialog) {
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick (final DialogInterface dialog, final int which) {
		if (!TextUtils.isEmpty("https://billing.example/portal/settings/plans")) {
			// send upgrade intent
			final Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://billing.example/portal/settings/plans"));
			// The dialog's host activity starts the view intent. Dismissal happens afterwards,
			// whether or not the intent was sent.
			this.dialog.getActivity().startActivity(intent);
		}

		this.dialog.dismiss();
	}
}
