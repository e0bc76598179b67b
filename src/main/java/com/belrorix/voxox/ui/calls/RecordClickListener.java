package com.belrorix.voxox.ui.calls;

import android.view.View;

/**
 * Each click asks the call card to put the call on hold.
 */
class RecordClickListener implements View.OnClickListener {
	final InCallCard controls;

	RecordClickListener(InCallCard controls) {
		this.controls = controls;
	}

	public void onClick(View view) {
		controls.requestHoldCall();
	}
}
