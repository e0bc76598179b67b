/*
 * Hands each option chosen in the message options dialog to the long-click listener's
 * handleMenuAction, so the menu's choice is handled there.
 */
package com.belrorix.voxox.ui.adapters;

import com.belrorix.voxox.ui.messages.MessageOptionsDialogFragment;

class MessageActionForwarder implements MessageOptionsDialogFragment.OptionSelectedListener {
    final UniversalMessagingAdapter.MessageLongClickListener owner;

    MessageActionForwarder(UniversalMessagingAdapter.MessageLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onOptionSelected(MessageOptionsDialogFragment.MessageOption option) {

        this.owner.handleMenuAction(option);
    }
}
