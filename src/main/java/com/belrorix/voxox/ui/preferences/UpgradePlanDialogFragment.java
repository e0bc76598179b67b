package com.belrorix.voxox.ui.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.voicepass.R;

/**
 * Tells the user a plan upgrade is needed; the message comes from the constructor and is kept
 * when the dialog is restored.
 */
public class UpgradePlanDialogFragment extends DialogFragment {
	private static final String KEY_MESSAGE = "message";
	private String message;

	public UpgradePlanDialogFragment () {
	}

	public UpgradePlanDialogFragment (final String message) {
		this.message = message;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog (final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			message = savedInstanceState.getString(KEY_MESSAGE);
		}
		// Build the dialog and set up the button click handlers
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.reach_me_plan_upgrade_title)
				.setMessage(message)
				.setNegativeButton(R.string.action_close, new DismissClickListener(this))
				.setPositiveButton(R.string.action_upgrade, new UpgradeClickListener(this));

		// Close only dismisses; Upgrade opens the plans page, then dismisses.
		return dialogBuilder.create();
	}

	@Override
	public void onSaveInstanceState (final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_MESSAGE, message);
	}
}
