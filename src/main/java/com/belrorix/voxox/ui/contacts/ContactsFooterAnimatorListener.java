/*
 * Runs when the footer animation ends and sets the fragment's contacts form to its final
 * visibility.
 */
package com.belrorix.voxox.ui.contacts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ContactsFooterAnimatorListener extends AnimatorListenerAdapter {
    final ContactsActivity.ContactsListFragment fragment;
    final boolean visible;

    ContactsFooterAnimatorListener(ContactsActivity.ContactsListFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The flag works in reverse here: true hides the form and false shows it, the opposite of
        // the header listener.
        fragment.contactsForm.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
