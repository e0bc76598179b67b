/*
 * Handles a tap in a phone number choice dialog by closing the dialog and passing the chosen
 * entry, together with the mobile flag fixed at construction, to
 * ContactDetailsActivity.selectNumber.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.DialogInterface;

import java.util.List;

class ContactDialogClickListener implements DialogInterface.OnClickListener
{
    final ContactDetailsActivity activity;
    final List items;
    final boolean flag;

    ContactDialogClickListener(final ContactDetailsActivity activity, final List phoneList, final boolean isMobile)
    {
        this.activity = activity;
        items = phoneList;
        flag = isMobile;
    }

    @Override
    public void onClick(DialogInterface dialog, int index)
    {
        dialog.cancel();
        // The index is the tapped position, so items must hold Strings in the order the dialog
        // shows them.
        activity.selectNumber((String) items.get(index), flag);
    }
}
