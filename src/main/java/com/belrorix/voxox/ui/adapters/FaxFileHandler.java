/*
 * Handles each message on this handler's thread: it reads the name stored under "faxFileNameKey"
 * and passes the string unchanged to the callback's openFaxFile.
 */
package com.belrorix.voxox.ui.adapters;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class FaxFileHandler extends Handler {
    final UniversalMessagingAdapter.FaxDownloadClickListener callback;

    FaxFileHandler(UniversalMessagingAdapter.FaxDownloadClickListener callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        String fileName = bundle.getString("faxFileNameKey");
        this.callback.openFaxFile(fileName);
    }
}
