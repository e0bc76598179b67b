package com.belrorix.voxox.ui.calls;

import android.view.View;

/**
 * Each click toggles transfer mode on the call card.
 */
class AddCallClickListener implements View.OnClickListener {
	final InCallCard controls;

	AddCallClickListener(InCallCard controls) {
		this.controls = controls;
	}

	public void onClick(View view) {
		controls.toggleTransferMode();
	}
}
