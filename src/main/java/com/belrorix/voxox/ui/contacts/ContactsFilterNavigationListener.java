/*
 * Action bar dropdown listener that maps the chosen position to a contacts filter on the fragment
 * and reloads the list. The fragment's loader reads filter and selectedNavIndex, so both are set
 * before the restart.
 */
package com.belrorix.voxox.ui.contacts;

import com.actionbarsherlock.app.ActionBar;

class ContactsFilterNavigationListener implements ActionBar.OnNavigationListener {
    final ContactsActivity.ContactsListFragment fragment;

    ContactsFilterNavigationListener(ContactsActivity.ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The index is stored even for positions the switch does not match.
        fragment.selectedNavIndex = itemPosition;
        switch (itemPosition) {
            case 0:
                fragment.filter = ContactsActivity.ContactsListFragment.ContactsFilter.ALL;
                break;
            case 1:
                fragment.filter = ContactsActivity.ContactsListFragment.ContactsFilter.VOXOX;
                break;
            case 2:
                fragment.filter = ContactsActivity.ContactsListFragment.ContactsFilter.FAVORITE;
                break;
            // A position above 2 keeps the previous filter, but the loader still restarts.
            default:
                break;
        }

        fragment.getLoaderManager().restartLoader(0, null, fragment);

        // Returning true tells the action bar the selection was handled.
        return true;
    }
}
