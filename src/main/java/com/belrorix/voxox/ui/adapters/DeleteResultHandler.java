/*
 * Receives the outcome of a member delete request. On success it reloads the adapter that created
 * the request, which re-queries the group members. On failure it puts the error text into a
 * localized message and shows it as a toast in the request's context.
 */
package com.belrorix.voxox.ui.adapters;

import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.utils.AppUtils;
import com.voicepass.R;

/**
 * Handles the result of a group member delete attempt.
 */
class DeleteResultHandler implements AccountManager.ResultCallback {
	final DeleteConfirmListener dialogListener;

	DeleteResultHandler(DeleteConfirmListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	@Override
	public void onResult(boolean success, String error) {

		if (success) {
			dialogListener.deleteRequest.outer.reload();
		} else {

			// Show the error to the user.
			String msg = String.format(
					dialogListener.deleteRequest.context
							.getString(R.string.info_group_msg_member_delete_failed),
					error);
			AppUtils.showToast(dialogListener.deleteRequest.context,
					msg, true);
		}
	}
}
