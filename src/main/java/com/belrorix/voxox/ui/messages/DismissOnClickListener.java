/*
 * Cancel-button handler for the thread-delete prompt that dismisses the dialog without deleting
 * anything.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
	final ThreadLongClickListener parent;
	DismissOnClickListener(ThreadLongClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();				
	}
	
}
