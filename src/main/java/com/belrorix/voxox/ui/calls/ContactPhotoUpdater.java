/*
 * Runnable that fills an InCallCard's contact views from an AvatarRequest. It passes the activity,
 * the photo view, contactInfo and a drawable resource to com.csipsimple.c.k.a. It then puts the
 * PhoneNumbers-formatted form of contactInfo.d in the name view.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Activity;

import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

/**
 * Loads the remote contact's photo into the card and shows the formatted number.
 */
class ContactPhotoUpdater implements Runnable {
    @Override
    public void run() {
        com.csipsimple.c.k.a(activity, viewHolder.card.contactPhoto, viewHolder.contactInfo, R.drawable.ic_contact_picture_180_holo_light);
        String displayNumber = PhoneNumbers.formatPhone(viewHolder.contactInfo.d);
        viewHolder.card.contactNameView.setText(displayNumber);
        // The content description keeps the unformatted value, unlike the name text.
        viewHolder.card.contactPhoto.setContentDescription(viewHolder.contactInfo.d);
    }

    final InCallCard.AvatarHandler holder;
    final Activity activity;
    final InCallCard.AvatarRequest viewHolder;

    ContactPhotoUpdater(InCallCard.AvatarHandler holder, Activity activity, InCallCard.AvatarRequest viewHolder) {
        this.holder = holder;
        this.activity = activity;
        this.viewHolder = viewHolder;
    }
}
