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
        // Calls notifyTrigger with 7 and then closes the dialog; the view is ignored.
        card.notifyTrigger(7);
        dialog.dismiss();
    }
}
