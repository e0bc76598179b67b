/*
 * Takes an AccountManager result for the contact-selection fragment. On success it opens the
 * universal messaging screen for the fragment's groupId, clearing activities above that screen,
 * and finishes the host activity. On failure it shows the returned message as a toast.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.content.Intent;

import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.AppUtils;

class MembersToUniversalMessagingCallback implements AccountManager.ResultCallback {

	final MembersToGroupMessagingActivity.ContactSelectionFragment fragment;

	MembersToUniversalMessagingCallback(MembersToGroupMessagingActivity.ContactSelectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(boolean success, String message) {
		if (success) {
			Intent intent = new Intent(fragment.getActivity(), UniversalMessagingActivity.class);
			intent.putExtra("MessageGroupId", fragment.groupId);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			fragment.startActivity(intent);
			fragment.getActivity().finish();
		} else {
			AppUtils.showToast(fragment.getActivity(), message, true);
		}
		// Both outcomes stop the progress spinner and show the activity's static Done item again.
		fragment.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
		MembersToGroupMessagingActivity.doneMenuItem.setVisible(true);
	}
}
