/*
 * Each intent runs one blocking request for the history after serverTimestamp, hands the parsed
 * messages to MessagesManager, and only then records their expiry times through SessionManager, so
 * a failure before processing leaves the sync point unchanged.
 */
package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.belrorix.voxox.api.response.WrapperListModel;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.MessagesHistoryParser;

import java.util.List;

/**
 * Fetches the messages the server holds since the given time, stores and notifies them, and moves
 * the latest sync point forward to the newest one.
 */
public final class GetMessagesHistoryIntentService extends IntentService {

    public GetMessagesHistoryIntentService() {
        super("GetMessagesHistoryIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // May be null when the extra is missing; it is passed as is to messageHistoryParams.
        String serverTimestamp = intent.getStringExtra("serverTimestamp");

        RestfulHttpSyncRequest<WrapperListModel, MessagesHistoryParser> getMessageHistory =
                new RestfulHttpSyncRequest<WrapperListModel, MessagesHistoryParser>(ServerConfig.getClientUrlNoSlash(),
                        ApiRequestBuilder.messageHistoryParams(this, serverTimestamp), new MessagesHistoryParser());

        if (getMessageHistory.execute() == 0) {
            List<Message2> messages = getMessageHistory.getResult().getItems();
            // A reply without items processes nothing and leaves the sync point where it was.
            if (messages != null) {
                MessagesManager.INSTANCE.processMessages(messages);

                // Every message's expiry is handed over in list order, after all messages were
                // processed.
                for (Message2 message : messages) {
                    SessionManager.INSTANCE.saveLatestTimestamp(this, message.getExpiry());
                }
            }
        } else {
            Log.w("GetMessagesHistoryIntentService", "onHandleIntent() : failed to retrieve the message history");
        }
    }
}
