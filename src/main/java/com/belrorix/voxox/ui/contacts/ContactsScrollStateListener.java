/*
 * Matches adapter behaviour to the list's scroll state: during a fling, avatar loading is paused
 * and the adapter is marked selectable. Any other state reverses both.
 */
package com.belrorix.voxox.ui.contacts;

import android.widget.AbsListView;

class ContactsScrollStateListener implements AbsListView.OnScrollListener {
    final ContactsActivity.ContactsListFragment fragment;

    ContactsScrollStateListener(ContactsActivity.ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pausing the avatar cache during a fling avoids loading avatars for rows that only flash
        // past.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            fragment.contactsAdapter.setSelectable(true);
            fragment.contactsAdapter.getAvatarCache().setPaused(true);
        } else {
            // Idle and touch scrolling both land here, so avatar loading resumes as soon as the
            // fling ends.
            fragment.contactsAdapter.setSelectable(false);
            fragment.contactsAdapter.getAvatarCache().setPaused(false);
        }
    }

    /**
     * Left empty, since only scroll state changes matter here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
