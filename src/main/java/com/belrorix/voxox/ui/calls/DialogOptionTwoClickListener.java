package com.belrorix.voxox.ui.calls;

import android.app.Dialog;
import android.view.View;

class DialogOptionTwoClickListener implements android.view.View.OnClickListener {

    final InCallCard card;
    final Dialog dialog;

    DialogOptionTwoClickListener(InCallCard card, Dialog dialog) {
        this.card = card;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Calls access$2500 with 7 and then closes the dialog; the view is ignored.
        InCallCard.access$2500(card, 7);
        dialog.dismiss();
    }
}
