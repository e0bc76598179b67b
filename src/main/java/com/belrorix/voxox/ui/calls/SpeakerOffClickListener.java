/*
 * Dialog option that calls notifyTrigger(6) on an InCallCard, sets the speaker button to the
 * active speaker drawable and closes the dialog.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Dialog;
import android.view.View;

import com.voicepass.R;

class SpeakerOffClickListener implements android.view.View.OnClickListener {

    final InCallCard card;
    final Dialog dialog;

    SpeakerOffClickListener(InCallCard card, Dialog dialog) {
        this.card = card;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        card.notifyTrigger(6);
        // Unlike SpeakerDialogClickListener, this leaves voicemailSpeakerIcon unchanged.
        card.speakerButton.setImageDrawable(card.getResources().getDrawable(R.drawable.calling_speaker_active));
        dialog.dismiss();
    }
}
