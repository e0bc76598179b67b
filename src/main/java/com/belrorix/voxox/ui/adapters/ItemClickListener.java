/*
 * Opens the owner adapter's message dialog for the tapped view, using the message cursor captured
 * when this listener was built.
 */
package com.belrorix.voxox.ui.adapters;

import android.view.View;

import com.belrorix.voxox.internal.database.cursor.MessageCursor2;

class ItemClickListener implements View.OnClickListener {
    final MessageCursor2 item;
    final UniversalMessagingAdapter owner;

    ItemClickListener(UniversalMessagingAdapter owner, MessageCursor2 item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        owner.showMessageDialog(view, this.item);
    }
}
