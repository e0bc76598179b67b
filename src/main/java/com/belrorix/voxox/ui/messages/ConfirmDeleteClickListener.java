/*
 * Positive-button handler for deleting a conversation: it passes the fragment adapter's current
 * cursor to MessagesManager for deletion, closes the activity, then dismisses the dialog.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.belrorix.voxox.internal.MessagesManager;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
	final UniversalMessagingActivity.MessagesFragment fragment;
	final FragmentActivity activity; 
	
	ConfirmDeleteClickListener(UniversalMessagingActivity.MessagesFragment fragment, FragmentActivity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no adapter nothing is deleted and the activity stays open, but the dialog is still
		// dismissed.
		if (fragment.adapter != null) {
			Cursor cursor = fragment.adapter.getCursor();
			MessagesManager.INSTANCE.deleteMessages(cursor, activity);
			if (activity != null) {
				activity.finish();
			}
		}
		dialog.dismiss();				
	}
	
}
