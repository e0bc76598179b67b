/*
 * Reports a call's seen flag to the server on the IntentService worker thread. It reads the uid
 * and flag extras and sends one blocking request to the client URL. A missing uid or a nonzero
 * result is only logged.
 */
package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.ResultResponseParser;

public final class UpdateCallStatusIntentService extends IntentService {
    public UpdateCallStatusIntentService() {
        super("UpdateCallStatusIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String uid = intent.getStringExtra("updateCallUid");
        // A missing seen extra defaults to false, so an intent carrying only the uid reports the
        // call as not seen.
        boolean isSeen = intent.getBooleanExtra("updateCallSeen", false);

        if (!TextUtils.isEmpty(uid)) {
            RestfulHttpSyncRequest<BaseResponse, ResultResponseParser> request = new RestfulHttpSyncRequest<BaseResponse, ResultResponseParser>(
                    ServerConfig.getClientUrl(),
                    ApiRequestBuilder.updateCallSeenFlagParams(this, uid, isSeen),
                    new ResultResponseParser());

            // Blocking here is acceptable on the worker thread; any code other than 0 is logged as
            // a failure with no retry.
            Integer ret = request.execute();
            if (ret != 0) {
                Log.w("UpdateCallStatusIntentService", "UpdateCallStatusIntentService.onHandleIntent() : update message status on server failed, uid = "
                        + uid + ", isSeen = " + isSeen);
            }
        } else {
            Log.w("UpdateCallStatusIntentService", "UpdateCallStatusIntentService.onHandleIntent() : wrong input parameter uid = " + uid);
        }
    }
}
