package com.belrorix.voxox.ui.calls;

import android.view.View;

/**
 * Any click asks the card to end the call.
 */
class EndCallAltClickListener implements android.view.View.OnClickListener {

    final InCallCard card;

    EndCallAltClickListener(InCallCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        card.requestEndCall();
    }
}
