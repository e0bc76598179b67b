/*
 * Handles the positive button of the member delete dialog. It closes the dialog, then asks
 * AccountManager to update the member using the group and member ids from the request, and passes
 * a handler that can reach back to that request.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.DialogInterface;

import com.belrorix.voxox.internal.AccountManager;

/**
 * Deletes the group member after confirmation.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final GroupMemberCursorAdapter.MemberDeleteListener deleteRequest;

	DeleteConfirmListener(GroupMemberCursorAdapter.MemberDeleteListener deleteRequest) {
		this.deleteRequest = deleteRequest;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

		// Try to delete the member.
		AccountManager.INSTANCE.updateStatus(deleteRequest.groupId,
				deleteRequest.memberId, new DeleteResultHandler(this));
	}
}
