package com.belrorix.voxox.ui.calls;

import android.view.View;

/**
 * Each click asks the call card to merge calls.
 */
class TransferClickListener implements View.OnClickListener {
	final InCallCard controls;

	TransferClickListener(InCallCard controls) {
		this.controls = controls;
	}

	public void onClick(View view) {
		controls.requestMergeCalls();
	}
}
