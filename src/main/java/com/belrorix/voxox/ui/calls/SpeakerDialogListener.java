package com.belrorix.voxox.ui.calls;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.voicepass.R;

class SpeakerDialogListener implements View.OnClickListener {

	final InCallCard controls;
	final Dialog dialog;

	SpeakerDialogListener(InCallCard controls, Dialog dialog) {
		this.controls = controls;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		// Trigger 12 is sent first only when mediaState.d is set; 14 is always sent.
		if ((controls.mediaState != null) && (controls.mediaState.d))
			controls.notifyTrigger(12);

		controls.notifyTrigger(14);
		// The dialog closes before the icons update. The speaker button and the voicemail icon get
		// the same drawable.
		dialog.dismiss();

		int res = R.drawable.calling_speaker;
		Drawable drawable = controls.getResources().getDrawable(res);
		controls.speakerButton.setImageDrawable(drawable);
		controls.voicemailSpeakerIcon.setImageDrawable(drawable);
	}
}
