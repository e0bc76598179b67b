/*
 * Adds the member picked in a group's number dialog to the adapter's selection.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.DialogInterface;

import java.util.List;

class NumberSelectListener implements DialogInterface.OnClickListener {
	final ContactListAdapter2 adapter;
	final List contactIds;
	final List numbers;
	final ContactListAdapter2.ContactViewHolder holder;
	
	NumberSelectListener(ContactListAdapter2 adapter2, List extensionIds, List numbers2, ContactListAdapter2.ContactViewHolder holder2) {
		this.adapter = adapter2;
		this.contactIds = extensionIds;
		this.numbers = numbers2;
		this.holder = holder2;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    // which is the index of the tapped item. It indexes both lists, so they must be built in
	    // step with the dialog items.
	    adapter.addSelection((Integer) contactIds.get(which), (String) numbers.get(which), holder);
	}
}
