/*
 * Click handler that toggles mute on the InCallCard it was built with.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

/**
 * Each click flips mute through the card; no state is kept here.
 */
class MuteToggleClickListener implements android.view.View.OnClickListener {

    final InCallCard card;

    MuteToggleClickListener(InCallCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        card.toggleMute();
    }

}
