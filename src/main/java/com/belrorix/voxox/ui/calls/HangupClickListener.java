package com.belrorix.voxox.ui.calls;

import android.view.View;

/**
 * Holds the call card whose recording each click toggles.
 */
class HangupClickListener implements View.OnClickListener {
	final InCallCard controls;

	HangupClickListener(InCallCard controls) {
		this.controls = controls;
	}

	public void onClick(View view) {
		// Toggle call recording for this session
		controls.toggleRecording();
	}
}
