/*
 * Handles taps on a contact row's selection checkbox. If the row's contact is already selected, it
 * deselects it and shows the unchecked icon; otherwise it hands the row to the adapter's
 * toggleSelection.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;

class ContactClickListener implements View.OnClickListener {
	final ContactListAdapter2 adapter;
	final ContactListAdapter2.ContactViewHolder holder;
	final Context context;

	ContactClickListener(ContactListAdapter2 adapter2, ContactListAdapter2.ContactViewHolder holder2, Context nativeAc) {
		this.adapter = adapter2;
		this.holder = holder2;
		this.context = nativeAc;
	}

	@Override
	public void onClick(View v) {
        // These values are read from the holder at click time, not at construction, so they belong
        // to whatever row the recycled view was last bound to. Ids of -1 or lower are ignored.
        final int contactId = holder.contactUserId;
        final boolean isGroup = holder.isGroup;
        final int groupUserId = holder.groupId;
        if (contactId > -1) {
        	Log.d("ContactListAdapter", "contactUserId: " + contactId);
        	if (adapter.removeSelection(contactId, groupUserId, isGroup)) {
            	holder.checkedIcon.setVisibility(View.GONE);
        		holder.uncheckedIcon.setVisibility(View.VISIBLE);
        	} else {
            	adapter.toggleSelection(contactId, groupUserId, isGroup, context, holder);

        	}
		}
	}
}
