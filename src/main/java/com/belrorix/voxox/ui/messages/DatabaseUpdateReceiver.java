package com.belrorix.voxox.ui.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.internal.datatypes.Message2;

class DatabaseUpdateReceiver extends BroadcastReceiver {
	final UniversalMessagingActivity.MessagesFragment fragment;
	
	DatabaseUpdateReceiver(UniversalMessagingActivity.MessagesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Listens to whether the messages dataset has been updated;
		// a status change refreshes the list, anything else reloads it.
		if ("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE".equals(action)) {
			int messageStatus = intent.getIntExtra("com.belrorix.voxox.internal.DatabaseManager.MESSAGE_STATUS_CHANGE", -1);
			// Only positive statuses take the redraw path, and a READ change skips even that. A
			// missing extra (-1) or 0 reloads the cursor.
			if (messageStatus > 0) {
				if ((fragment.adapter != null) && (Message2.MessageStatus.READ.ordinal() != messageStatus)) {
					fragment.adapter.notifyDataSetChanged();
				}
			} else {
				fragment.reloadCursor();
			}
		
		// Listens to whether contacts in the database have been
		// refreshed or created.
		} else if ("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE".equals(action)) {
			// Contact changes refresh the conversation details and the menu, not the message list.
			fragment.conversation.refresh();
			fragment.invalidateMenu();
					
		// Listen for XMPP Chat State updates coming from the server
		} else if ("XMPP Chat State Changed".equals(action)) {
			// The adapter can be null. Chat state changes only redraw and never reload.
			if (fragment.adapter != null) {
				fragment.adapter.notifyDataSetChanged();
			}
			
		// Listen for updates to message filtering preferences
		} else if ("com.belrorix.voxox.internal.SessionManager.MESSAGE_TYPE_FILTERS_UPDATED".equals(action)) {
			fragment.reloadCursor();						
		}
	}
	
}
