/*
 * Maps a clicked row position to the option at the same index, passes it to the dialog's listener,
 * and then dismisses the dialog; positions match because the rows were built in option order.
 */
package com.belrorix.voxox.ui.messages;

import android.view.View;
import android.widget.AdapterView;

class OptionItemClickListener implements AdapterView.OnItemClickListener {
	final MessageOptionsDialogFragment dialogFragment;
	OptionItemClickListener(MessageOptionsDialogFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialogFragment.listener.onOptionSelected(dialogFragment.options.get(position));
		dialogFragment.dismiss();
	}
	
}
