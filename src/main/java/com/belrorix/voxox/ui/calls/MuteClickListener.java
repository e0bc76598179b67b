package com.belrorix.voxox.ui.calls;

import android.view.View;

/**
 * Each click opens the audio route dialog on the call card.
 */
class MuteClickListener implements View.OnClickListener {
	final InCallCard controls;

	MuteClickListener(InCallCard controls) {
		this.controls = controls;
	}

	public void onClick(View view) {
		controls.showAudioRouteDialog();
	}
}
