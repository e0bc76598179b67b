/*
 * Posts a message body, extra text and a recipient to the endpoint from getTranslatorUrl, then
 * records the value the server returns on that message. It is its own HttpTask listener. onResult
 * updates the message through MessagesManager: on success it stores the returned value as the
 * message's translation, and otherwise it marks the message FAILED.
 */
package com.belrorix.voxox.utils.http;

import android.content.Context;

import com.belrorix.voxox.xml.handler.PassThroughResponseParser;
import com.belrorix.voxox.api.response.EmptyModel;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;

public class MessageSendTask extends HttpTask<EmptyModel, PassThroughResponseParser>
        implements HttpTask.HttpTaskListener {

    private final Context context;
    private final Message2 conversation;
    private final String text;
    private final String recipient;

    /**
     * Set only in onResult on a result of 0, from the URL field of the parsed model.
     */
    private String messageId;

    public MessageSendTask(Context context,
                           Message2 conversation,
                           String text,
                           String recipient) {
        setListener(this);
        this.context = context;
        this.conversation = conversation;
        this.text = text;
        this.recipient = recipient;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void setUrl() {
        url = ServerConfig.getTranslatorUrl();
    }

    @Override
    public void buildParams() {
        // The message's own body is sent together with the constructor's text and recipient; the
        // task uses text and recipient nowhere else.
        this.params = ApiRequestBuilder.translateParams(conversation.getBody(), text, recipient);
    }

    @Override
    public void createResponse() {
        this.request = new PassThroughResponseParser();
    }

    @Override
    public void onResult(Integer result) {
        if (result == 0) {
            this.messageId = request.getModel().getUrl();
            // The copy keeps the current status and adds the returned value as its translation.
            Message2 stored = conversation.withStatusAndTranslation(conversation.getStatus(), messageId);
            // Outbound messages are saved and announced, while inbound ones are updated in place
            // by timestamp. A message that is neither is left as it is.
            if (conversation.isOutbound()) {
                MessagesManager.INSTANCE.saveAndNotify(context, stored);
            } else if (conversation.isInbound()) {
                MessagesManager.INSTANCE.updateMessage(conversation.getTimestamp(), stored);
            }
        } else {
            // Any non-zero result marks the message FAILED, found by its timestamp.
            MessagesManager.INSTANCE.updateStatus(conversation.getTimestamp(), Message2.MessageStatus.FAILED);
        }
    }
}
