package com.belrorix.voxox.ui.calls;

import android.app.Dialog;
import android.view.View;

class DialogOptionClickListener implements android.view.View.OnClickListener {

    final InCallCard card;
    final Dialog dialog;

    DialogOptionClickListener(InCallCard card, Dialog dialog) {
        this.card = card;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Calls notifyTrigger with 5, then closes the dialog this option belongs to.
        card.notifyTrigger(5);
        dialog.dismiss();
    }
}
