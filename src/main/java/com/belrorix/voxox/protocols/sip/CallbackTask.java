/*
 * Sends a status request through the inherited ListLoadTask machinery. Once the inherited onResult
 * has run, it hands the outcome to an optional listener, reading the message, token and value from
 * the inherited request field cast to ConferenceIdResponseParser. SipManager.sendStatusUpdate
 * creates and executes it.
 */
package com.belrorix.voxox.protocols.sip;

import android.content.Context;

import com.belrorix.voxox.utils.loader.impl.ListLoadTask;
import com.belrorix.voxox.xml.handler.ConferenceIdResponseParser;

import java.util.List;

/***
 * Sends the call result request and passes the parsed response to the listener.
 *
 */
class CallbackTask extends ListLoadTask {

    final SipManager manager;

    final SipManager.CallResultListener listener;

    CallbackTask(SipManager manager, Context context, String userId, List<String> arrayList, boolean isAdminCall, SipManager.CallResultListener listener) {

        super(context, userId, arrayList, isAdminCall);
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onResult(Integer statusCode) {

        super.onResult(statusCode);

        if (this.listener != null) {
            // A status code of 0 counts as success. The model's token fills the deliveryTime
            // parameter and its value fills gmtDateTime.
            this.listener.onCallResult(
                    (statusCode == 0),
                    ((ConferenceIdResponseParser) this.request).getMessage(),
                    ((ConferenceIdResponseParser) this.request).getModel().getToken(),
                    ((ConferenceIdResponseParser) this.request).getModel().getValue());
        }
    }

}
