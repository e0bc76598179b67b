/*
 * Toggles a contact row's group membership when its checkbox area is tapped, reading the row's ids
 * from the shared view holder that bindView refreshes on every rebind. A tap first tries
 * removeSelection; on success it shows the unchecked icon and tells the adapter, and otherwise it
 * calls selectContact, which may add at once or open a number dialog.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;

class GroupAdditionClickListener implements View.OnClickListener {

    final ContactListAdapter.ViewHolder holder;
    final Context context;
    final ContactListAdapter adapter;

    GroupAdditionClickListener(final ContactListAdapter adapter,
                               final ContactListAdapter.ViewHolder holder,
                               final Context context) {

        this.adapter = adapter;
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onClick(View view) {

        int userId = holder.userId;
        boolean isVoxox = holder.hasAccount, wasRemoved;
        int contactId = holder.contactId;

        // Taps on rows whose userId is negative are ignored.
        if (userId > -1) {

            Log.d("ContactListAdapter", "contactUserId: " + userId);

            wasRemoved = adapter.removeSelection(userId, contactId, isVoxox);

            if (wasRemoved) {

                holder.checkedIcon.setVisibility(View.GONE);
                holder.uncheckedIcon.setVisibility(View.VISIBLE);

                adapter.notifyListenerDeselected(holder.displayName.getText().toString(),
                                                 holder.userId);
            } else {

                adapter.selectContact(userId, contactId, isVoxox, context, holder);
            }
        }
    }
}
