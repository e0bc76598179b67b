/*
 * Positive-button handler of the remove-me confirmation dialog: it reads the group id from the
 * details activity's launching intent and passes it to AccountManager.updateCurrentStatus, with a
 * RemoveMeCallback that reports back through this listener's activity and context.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.content.Context;
import android.content.DialogInterface;

import com.belrorix.voxox.internal.AccountManager;

class RemoveMeListener implements DialogInterface.OnClickListener {
	final GroupMessagingDetailsActivity activity;
	final Context context;

	RemoveMeListener(GroupMessagingDetailsActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		String groupId = activity.getIntent().getStringExtra("GroupId");
		AccountManager.INSTANCE.updateCurrentStatus(groupId, new RemoveMeCallback(this));
	}
}
