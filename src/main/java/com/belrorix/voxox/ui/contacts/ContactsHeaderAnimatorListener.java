/*
 * Runs when the header animation ends and sets the fragment's status view to its final visibility.
 */
package com.belrorix.voxox.ui.contacts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ContactsHeaderAnimatorListener extends AnimatorListenerAdapter {
    final ContactsActivity.ContactsListFragment fragment;
    final boolean visible;

    ContactsHeaderAnimatorListener(ContactsActivity.ContactsListFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // true leaves the status view showing after the animation, and false removes it from
        // layout with GONE.
        fragment.contactsStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
