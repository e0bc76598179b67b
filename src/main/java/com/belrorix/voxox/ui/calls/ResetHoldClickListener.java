package com.belrorix.voxox.ui.calls;

import android.view.View;

class ResetHoldClickListener implements android.view.View.OnClickListener {

    final InCallCard card;

    ResetHoldClickListener(InCallCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        // Passes the current transferFlagged value first, then clears transferMode.
        card.notifyTriggerChecked(28, card.transferFlagged);
        card.transferMode = false;
    }
}
