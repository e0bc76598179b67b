package com.belrorix.voxox.ui.calls;

import android.view.View;

/**
 * Each click flips mute through the card; no state is kept here.
 */
class MuteClickListener implements android.view.View.OnClickListener {

    final InCallCard card;

    MuteClickListener(InCallCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        card.toggleMute();
    }

}
