/*
 * Result callback for a channel fetch that reloads the receiver's details activity once the fetch
 * finishes.
 */
package com.belrorix.voxox.ui.contacts;

import com.belrorix.voxox.internal.AccountManager;

class ContactDetailsUpdateCompleteCallback implements AccountManager.ResultCallback {
    final ContactDetailsDatasetUpdateReceiver receiver;

    ContactDetailsUpdateCompleteCallback(ContactDetailsDatasetUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onResult(boolean success, String message) {
        // On failure the message is ignored and the shown details stay as they were.
        if (success) {
            receiver.activity.loadContactDetails();
        }
    }
}
