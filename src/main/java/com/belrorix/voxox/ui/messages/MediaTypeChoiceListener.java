/*
 * Handles the pick in a media-type dialog: it cancels the dialog, then opens a content picker for
 * images when the first entry is picked and for videos otherwise.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

import com.belrorix.voxox.internal.datatypes.RichMessageData;

class MediaTypeChoiceListener implements DialogInterface.OnClickListener {
	final UniversalMessagingActivity activity;
	MediaTypeChoiceListener(UniversalMessagingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// Any index other than 0, not just 1, selects video.
		if (which == 0) {
			activity.openGetContent(RichMessageData.RichMessageType.IMAGE);
		} else {
			activity.openGetContent(RichMessageData.RichMessageType.VIDEO);
		}		
	}
	
}
