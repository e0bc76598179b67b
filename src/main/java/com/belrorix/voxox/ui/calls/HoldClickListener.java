package com.belrorix.voxox.ui.calls;

import android.view.View;

/**
 * Each click asks the call card for requestCallAction().
 */
class HoldClickListener implements View.OnClickListener {
	final InCallCard controls;

	HoldClickListener(InCallCard controls) {
		this.controls = controls;
	}

	public void onClick(View view) {
		controls.requestCallAction();
	}
}
