/*
 * Sends one stored outgoing message per broadcast and writes the send result back to the message
 * store. The message is found by the long under "VoxoxInternalMessageKey", and that same value
 * keys every status update. It is also passed to the SMS request builder. A group message goes to
 * the group messaging URL and is parsed by StatusResponseHandler. An SMS goes to the client URL
 * and is parsed by MessageTimeParser, whose result supplies the stored server fields.
 */
package com.belrorix.voxox.services;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.belrorix.voxox.api.response.TimestampedValueModel;
import com.belrorix.voxox.api.response.group.ChatGroup;
import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.GroupMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.MessageTimeParser;
import com.belrorix.voxox.xml.handler.group.StatusResponseHandler;

/**
 * Sends the SMS or group message named by the broadcast's "VoxoxInternalMessageKey" through the
 * HTTP API and records the outcome on the stored message: SENT (an SMS also gets the server's id
 * and time) or FAILED. A translated SMS goes out in its translation, the contact's language.
 */
public class SendMessageIntentService extends LongRunningIntentService {

    public SendMessageIntentService() {
        super("SendMessageIntentService");
    }

    @Override
    protected void handleOriginalIntent(Intent intent) {
        // A missing extra yields 0, which is then looked up like any other key.
        long messageTs = intent.getLongExtra("VoxoxInternalMessageKey", 0L);
        Message2 message = MessagesManager.INSTANCE.getMessage(messageTs);
        // With no stored message there is nothing to send, so no status is written.
        if (message == null) {
            Log.w("SendMessageIntentService", "handleOriginalIntent() : no message for " + messageTs);
            return;
        }

        if (message.isGroupMessage()) {
            // The cast holds only because isGroupMessage() is true for GroupMessage2 rows.
            GroupMessage2 groupMessage = (GroupMessage2) message;
            RestfulHttpSyncRequest<ChatGroup, StatusResponseHandler> request =
                    new RestfulHttpSyncRequest<ChatGroup, StatusResponseHandler>(ServerConfig.getGroupMessagingUrl(),
                            AccountManager.INSTANCE.buildRequestParams(groupMessage.getGroupId(), groupMessage.getBody(), groupMessage.getThread()),
                            new StatusResponseHandler());
            // Only an execute() result of 0 counts as sent; every other value marks the message
            // FAILED. A group send stores no server time or id.
            MessagesManager.INSTANCE.updateStatus(messageTs,
                    request.execute() == 0 ? Message2.MessageStatus.SENT : Message2.MessageStatus.FAILED);
        } else {
            RestfulHttpSyncRequest<TimestampedValueModel, MessageTimeParser> request =
                    new RestfulHttpSyncRequest<TimestampedValueModel, MessageTimeParser>(ServerConfig.getClientUrl(),
                            ApiRequestBuilder.sendSmsParams(this, TextUtils.isEmpty(message.getTranslation())
                                    ? message.getBody() : message.getTranslation(), message.getRecipient(), messageTs),
                            new MessageTimeParser());
            if (request.execute() == 0) {
                // The parsed reply's timestamp becomes the server time and its label becomes the
                // server id.
                TimestampedValueModel sent = request.getResult();
                MessagesManager.INSTANCE.updateStatusServerTimeAndId(messageTs, sent.getTimestamp(),
                        Message2.MessageStatus.SENT, sent.getLabel());
            } else {
                MessagesManager.INSTANCE.updateStatus(messageTs, Message2.MessageStatus.FAILED);
            }
        }
    }
}
