/*
 * Sends a message's type, id and status to the server in one blocking request on the IntentService
 * worker thread. If the type or status is the literal "-1", it only logs the parameters instead.
 */
package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.ResultResponseParser;

public final class UpdateMessageStatusIntentService extends IntentService {
    public UpdateMessageStatusIntentService() {
        super("UpdateMessageStatusIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String messageType = intent.getStringExtra("updateMessageType");
        String messageId = intent.getStringExtra("updateMessageId");
        String messageStatus = intent.getStringExtra("updateMessageStatus");

        // Only the literal "-1" is rejected: a missing extra reads as null, passes this check and
        // goes to the request builder as is. The id is never checked.
        if (!"-1".equals(messageType) && !"-1".equals(messageStatus)) {
            RestfulHttpSyncRequest<BaseResponse, ResultResponseParser> request = new RestfulHttpSyncRequest<BaseResponse, ResultResponseParser>(
                    ServerConfig.getClientUrl(),
                    ApiRequestBuilder.updateMessageStatusParams(this, messageType, messageId, messageStatus),
                    new ResultResponseParser());

            // The result code is discarded, so a failed update is neither logged nor retried.
            request.execute();
        } else {
            Log.w("UpdateMessageStatusIntentService", "UpdateMessageStatusIntentService.onHandleIntent() : wrong input parameters, type = "
                    + messageType + ", id = " + messageId + ", status = " + messageStatus);
        }
    }
}
