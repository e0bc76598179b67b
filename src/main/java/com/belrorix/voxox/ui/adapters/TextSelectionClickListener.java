package com.belrorix.voxox.ui.adapters;

import android.view.View;
import android.widget.TextView;

import com.belrorix.voxox.internal.database.cursor.MessageCursor2;

/**
 * A tap that ends with text selected leaves the dialog closed. Selection bounds are -1 only when
 * nothing is selected.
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
        if (((TextView) view).getSelectionStart() == -1 && ((TextView) view).getSelectionEnd() == -1) {
            owner.showMessageDialog((View) view.getParent(), this.item);
        }
    }
}
