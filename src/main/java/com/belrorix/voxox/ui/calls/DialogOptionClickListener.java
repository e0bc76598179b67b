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
        // Calls access$2500 with 5, then closes the dialog this option belongs to.
        InCallCard.access$2500(card, 5);
        dialog.dismiss();
    }
}
