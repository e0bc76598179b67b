/*
 * Passes a number chosen in the call details dialog on to the owner adapter's listener. When that
 * listener is null, the choice is dropped.
 */
package com.belrorix.voxox.ui.adapters;

import com.belrorix.voxox.ui.calls.CallDetailsDialogFragment;

class ForwardingCallListener implements CallDetailsDialogFragment.DetailsListener {

    final UniversalMessagingAdapter owner;

    ForwardingCallListener(final UniversalMessagingAdapter owner) {

        this.owner = owner;
    }

    @Override
    public void onNumberChosen(String number) {
        if (owner.listener != null) {
            owner.listener.onItemSelected(number);
        }
    }
}
