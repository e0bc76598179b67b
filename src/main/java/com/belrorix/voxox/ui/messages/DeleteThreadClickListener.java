/*
 * Confirm handler for deleting a whole thread from the summary list. It loads a separate
 * conversation state for the chosen address, thread id and name, deletes the messages in that
 * state's cursor, then closes the cursor.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;
import android.database.Cursor;

import com.belrorix.voxox.internal.MessagesManager;

class DeleteThreadClickListener implements DialogInterface.OnClickListener {
	final ThreadLongClickListener parent;
	final String address;
	final int threadId;
	final String displayName;
	DeleteThreadClickListener(ThreadLongClickListener parent, String address, int threadId, String displayName) {
		this.parent = parent;
		this.address = address;
		this.threadId = threadId;
		this.displayName = displayName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UniversalMessagingActivity.ConversationState conversation = new UniversalMessagingActivity.ConversationState();
		conversation.load(parent.activity, address, threadId, displayName);
		Cursor cursor = conversation.getMessagesCursor();
		// If no cursor comes back, nothing is deleted, but the dialog is still dismissed.
		if (cursor != null) {
			MessagesManager.INSTANCE.deleteMessages(cursor, parent.activity);
			cursor.close();
		}
		dialog.dismiss();				
	}
	
}
