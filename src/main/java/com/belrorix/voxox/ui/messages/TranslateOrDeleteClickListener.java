/*
 * Handles a pick from a list of message entries. For the translate action it translates the
 * message whose id comes first in the picked Integer array; otherwise it opens contact details for
 * that id along with the stored message id.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

import com.voicepass.R;

import java.util.List;

class TranslateOrDeleteClickListener implements DialogInterface.OnClickListener {
	final UniversalMessagingActivity activity;
	final int action;
	final List messageIds;
	final int messageId;
	
	TranslateOrDeleteClickListener(UniversalMessagingActivity activity, int action, List messageIds, int messageId) {
		this.activity = activity;
		this.action = action;
		this.messageIds = messageIds;
		this.messageId = messageId;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Translate menu selected?
		if (R.id.universalMessages_translate_messages == action) {
			// Each entry of messageIds must be an Integer[]; which selects the entry, and only
			// element 0 is read.
			Integer[] ids = (Integer[])messageIds.get(which);
			activity.translateMessages(ids[0]);
			
		} else {
			Integer[] ids = (Integer[])messageIds.get(which);
			activity.openContactDetails(ids[0], messageId);
		}
	}
	
}
