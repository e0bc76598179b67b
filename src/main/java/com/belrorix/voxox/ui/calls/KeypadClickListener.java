package com.belrorix.voxox.ui.calls;

import android.view.View;

/**
 * Each click opens the audio route dialog on the call card.
 */
class KeypadClickListener implements View.OnClickListener {
	final InCallCard controls;

	KeypadClickListener(InCallCard controls) {
		this.controls = controls;
	}

	public void onClick(View view) {
		controls.showAudioRouteDialog();
	}
}
