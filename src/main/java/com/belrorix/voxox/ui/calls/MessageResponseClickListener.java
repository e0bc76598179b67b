/*
 * Click listener that opens the InCallCard's message response dialog; the clicked view is ignored.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

class MessageResponseClickListener implements android.view.View.OnClickListener {

    final InCallCard card;

    MessageResponseClickListener(InCallCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        card.showMessageResponseDialog();
    }
}
