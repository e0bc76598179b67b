/*
 * Applies a choice from the multiple-numbers dialog: the tapped index picks the id and the number
 * at that same position in two lists built in matching order, then hands both to addSelection.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.DialogInterface;

import java.util.List;

class NumberChoiceListener implements DialogInterface.OnClickListener {

    final ContactListAdapter adapter;
    final List contactIds;
    final List numbers;
    final ContactListAdapter.ViewHolder holder;

    NumberChoiceListener(ContactListAdapter adapter, List contactIds, List numbers, ContactListAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.contactIds = contactIds;
        this.numbers = numbers;
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int index) {
        adapter.addSelection((Integer) contactIds.get(index), (String) numbers.get(index), holder);
    }
}
