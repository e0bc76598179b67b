package com.belrorix.voxox.ui.adapters;

import android.view.View;
import android.widget.TextView;

import com.belrorix.voxox.internal.database.cursor.MessageCursor2;

/**
 * A tap that ends with text selected leaves the dialog closed.
 */
class TextSelectionClickListener implements View.OnClickListener {
    final MessageCursor2 item;
    final UniversalMessagingAdapter owner;

    TextSelectionClickListener(UniversalMessagingAdapter owner, MessageCursor2 item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Only react when no text is selected
        if (!((TextView) view).hasSelection()) {
            owner.showMessageDialog((View) view.getParent(), this.item);
        }
    }
}
