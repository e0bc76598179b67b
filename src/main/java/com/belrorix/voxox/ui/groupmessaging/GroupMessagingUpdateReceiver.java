/*
 * Finishes the group-name activity once the database reports that a group dataset update is
 * complete. It reads the change type from an intent extra. An edit returns the existing group id
 * to the caller. An add stores the new id on the activity, opens the member-selection screen with
 * it, then finishes.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrorix.voxox.internal.database.DatabaseManager.GroupChangeType;

class GroupMessagingUpdateReceiver extends BroadcastReceiver {
	final GroupMessagingGroupNameActivity activity;

	GroupMessagingUpdateReceiver(GroupMessagingGroupNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String strType = intent.getStringExtra("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_EDIT");
		// An absent or empty type becomes EMPTY and falls to default. A non-empty value must match
		// a constant name exactly, or valueOf throws IllegalArgumentException.
		GroupChangeType type = TextUtils.isEmpty(strType) ? GroupChangeType.EMPTY : GroupChangeType.valueOf(strType);

		if (action.equals("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE")) {
			switch (type) {
			case EDIT: {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("GroupId", activity.groupId);
				activity.setResult(Activity.RESULT_OK, resultIntent);
				activity.finish();
				break;
			}
			case ADD: {
				// A new group was created (via add), so we save the groupId.
				activity.groupId = intent.getStringExtra("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_GROUP_ID");
				// If the add broadcast carries no group id, nothing else happens and the activity
				// stays open.
				if (activity.groupId != null) {
					Intent resultIntent = new Intent(activity, MembersToGroupMessagingActivity.class);
					resultIntent.putExtra("GroupId", activity.groupId);
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.setResult(Activity.RESULT_OK, resultIntent);
					activity.startActivity(resultIntent);
					activity.finish();
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
