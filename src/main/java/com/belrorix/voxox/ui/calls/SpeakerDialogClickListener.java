/*
 * Dialog option for an InCallCard that sends its trigger codes through notifyTrigger, sets both
 * the speaker button and the voicemail speaker icon to the active speaker drawable, and closes the
 * dialog.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.voicepass.R;

class SpeakerDialogClickListener implements android.view.View.OnClickListener {

    final InCallCard card;
    final Dialog dialog;

    SpeakerDialogClickListener(InCallCard card, Dialog dialog) {
        this.card = card;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // When Bluetooth audio is on, notifyTrigger is first called with 12; the call with 13 below
        // always runs.
        if (card.mediaState != null && card.mediaState.d) {
            card.notifyTrigger(12);
        }
        card.notifyTrigger(13);
        Drawable drawable = card.getResources().getDrawable(R.drawable.calling_speaker_active);
        card.speakerButton.setImageDrawable(drawable);
        card.voicemailSpeakerIcon.setImageDrawable(drawable);
        // The dialog closes only after both icons have been updated.
        dialog.dismiss();
    }
}
