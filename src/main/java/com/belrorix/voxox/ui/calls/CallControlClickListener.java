/*
 * Click listener that opens the InCallCard's audio route dialog, whichever view was clicked.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

class CallControlClickListener implements android.view.View.OnClickListener {

    final InCallCard card;

    CallControlClickListener(InCallCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        card.showAudioRouteDialog();
    }

}
