package com.belrorix.voxox.ui.calls;

import android.view.View;

/**
 * Forwards the click to requestEndCall; EndCallAltClickListener does exactly the same.
 */
class EndCallClickListener implements android.view.View.OnClickListener {

    final InCallCard card;

    EndCallClickListener(InCallCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        card.requestEndCall();
    }
}
