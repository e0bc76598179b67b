/*
 * Handles each message on this handler's thread: it reads a file path stored under
 * "contactFileNameKey" and passes it as a File to the owner's openVcardFile. A missing key gives
 * null, and new File throws.
 */
package com.belrorix.voxox.ui.adapters;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

class ContactFileHandler extends Handler {
    final UniversalMessagingAdapter.MediaClickListener owner;

    ContactFileHandler(UniversalMessagingAdapter.MediaClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        String fileName = bundle.getString("contactFileNameKey");
        final File file = new File(fileName);
        this.owner.openVcardFile(file);
    }
}
