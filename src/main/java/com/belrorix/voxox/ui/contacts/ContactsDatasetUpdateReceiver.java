/*
 * Refreshes the contacts list fragment when a dataset update broadcast arrives, by restarting its
 * loader so the list is queried again with the fragment's current filter and search state.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ContactsDatasetUpdateReceiver extends BroadcastReceiver {
    final ContactsActivity.ContactsListFragment fragment;

    ContactsDatasetUpdateReceiver(ContactsActivity.ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Either the contacts or the group messaging completion triggers the reload; other actions
        // are ignored.
        if (action.equals("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE") ||
                action.equals("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE")) {
            // This restarts loader 0 on the fragment's loader manager, with the fragment as
            // callbacks.
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }
    }
}
