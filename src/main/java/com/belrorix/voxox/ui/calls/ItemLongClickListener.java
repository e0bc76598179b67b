/*
 * Opens the contact picker for the row's number on a long press. The fragment's activity must be a
 * VoxoxTabsActivity or the cast throws, and returning true consumes the event.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

import com.belrorix.voxox.ui.VoxoxTabsActivity;

class ItemLongClickListener implements View.OnLongClickListener {
    final CallDetailsDialogFragment parent;
    final String value;

    ItemLongClickListener(CallDetailsDialogFragment parent, String value) {
        this.parent = parent;
        this.value = value;
    }

    @Override
    public boolean onLongClick(View v) {
        ((VoxoxTabsActivity) parent.getActivity())
                .showContactPicker(value);
        return true;
    }
}
