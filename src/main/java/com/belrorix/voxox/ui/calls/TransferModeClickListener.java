/*
 * Click listener that toggles the InCallCard's transfer mode on every click, whichever view was
 * clicked.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

class TransferModeClickListener implements android.view.View.OnClickListener {

    final InCallCard card;

    TransferModeClickListener(InCallCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        card.toggleTransferMode();
    }
}
