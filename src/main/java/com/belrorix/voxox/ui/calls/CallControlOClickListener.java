/*
 * Click handler that forwards keypad requests to the InCallCard it was built with.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

/**
 * Any click asks the card to show the keypad; the view is ignored.
 */
class CallControlOClickListener implements android.view.View.OnClickListener {

    final InCallCard card;

    CallControlOClickListener(InCallCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        card.requestKeypad();
    }
}
