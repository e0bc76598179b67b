/*
 * Positive-button handler of the delete-group confirmation dialog: it reads the group id from the
 * details activity's launching intent and passes it to AccountManager.markRead, with a
 * DeleteGroupCallback that reports back through this listener's activity and context.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.content.Context;
import android.content.DialogInterface;

import com.belrorix.voxox.internal.AccountManager;

class DeleteGroupListener implements DialogInterface.OnClickListener {
	final GroupMessagingDetailsActivity activity;
	final Context context;

	DeleteGroupListener(final GroupMessagingDetailsActivity activity, final Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String groupId = activity.getIntent().getStringExtra("GroupId");
		AccountManager.INSTANCE.markRead(groupId, new DeleteGroupCallback(this));
	}
}
