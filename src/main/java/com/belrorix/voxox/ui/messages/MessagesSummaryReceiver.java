/*
 * Broadcast receiver for the summary screen: contact, message and filter updates each reload the
 * fragment's contact list, and a message update also refreshes the unread badge.
 */
package com.belrorix.voxox.ui.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MessagesSummaryReceiver extends BroadcastReceiver {
	final MessagesSummaryActivity.MessagesFragment fragment;
	MessagesSummaryReceiver(MessagesSummaryActivity.MessagesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
				
		// Reloads the messages list when contacts or messages in the
		// database change, or when the message type filters are updated.
		if ("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE".equals(action) || "com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE".equals(action)) {
			fragment.reloadContacts();
		} else if ("com.belrorix.voxox.internal.SessionManager.MESSAGE_TYPE_FILTERS_UPDATED".equals(action)) {
			fragment.reloadContacts();
		}
		
		// This check stands apart from the reload chain, so a messages update both reloads and
		// updates the badge, while contact and filter updates leave the badge unchanged.
		if ("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE".equals(action)) {
			fragment.updateUnreadBadge();
		}
	}
	
}
