/*
 * Applies a call-mode choice by selecting it in the preference's mode items and then refreshing
 * the preference's adapter so the list shows the new selection.
 */
package com.belrorix.voxox.ui.preferences;

import android.view.View;
import android.widget.AdapterView;

class CallModeItemClickListener implements AdapterView.OnItemClickListener {

	final CallModeDialogPreference preference;

	CallModeItemClickListener(final CallModeDialogPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// modify the value and refresh the adapter display
		preference.modeItems.selectIndex((int) id);
		preference.modeAdapter.refresh();
	}
}
