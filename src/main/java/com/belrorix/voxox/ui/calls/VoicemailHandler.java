/*
 * Receives a downloaded file path under the key voicemailFileNameKey and starts playback with it
 * on this handler's looper thread.
 */
package com.belrorix.voxox.ui.calls;

import android.os.Handler;
import android.os.Message;

class VoicemailHandler extends Handler {

    final VoicemailPlayer parent;

    VoicemailHandler(VoicemailPlayer parent) {
        this.parent = parent;
    }

    @Override
    public void handleMessage(final Message msg) {
        final String result = msg.getData().getString("voicemailFileNameKey");
        parent.startPlayback(result);
    }
}
