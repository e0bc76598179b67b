package com.belrorix.voxox.ui.calls;

import android.widget.TextView;

import com.csipsimple.api.SipCallSession;

/**
 * Receives user actions on a call. Senders may pass null button and view, time 0 and false, as the
 * DTMF dialog does.
 */
public interface CallActionListener {

    /**
     * Call back listener for user action
     *
     * @param notice the type of action (affects the session's current call) regarding the current user/call interaction
     * @param call   current call session
     * @param button a reference to the button that triggered the action
     * @param view   a reference to the view that displays this information
     * @param when   an associated time stamp (if any)
     * @param tone   a reference to a tone (if any)
     */
    void onCallAction(int notice, SipCallSession call, TextView button, TextView view, long when, boolean tone);

}
