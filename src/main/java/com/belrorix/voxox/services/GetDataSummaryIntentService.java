/*
 * Runs one blocking request per intent on the IntentService worker thread, parses the reply with
 * DataSummaryResponseParser and saves the result through SessionManager.
 */
package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.belrorix.voxox.api.response.GroupDetailsModel;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.DataSummaryResponseParser;

/**
 * Fetches the account's data summary (SIP and TURN servers, balance, caller ids, reach-me
 * numbers, ...) and stores it as the user profile.
 */
public final class GetDataSummaryIntentService extends IntentService {

    public GetDataSummaryIntentService() {
        super("GetDataSummaryIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RestfulHttpSyncRequest<GroupDetailsModel, DataSummaryResponseParser> getDataSummary =
                new RestfulHttpSyncRequest<GroupDetailsModel, DataSummaryResponseParser>(ServerConfig.getClientUrlNoSlash(),
                        ApiRequestBuilder.dataSummaryParams(this), new DataSummaryResponseParser());

        // Zero is the success code here; any other value only logs, so the saved profile stays as
        // it was.
        if (getDataSummary.execute() == 0) {
            SessionManager.INSTANCE.saveUserProfile(this, getDataSummary.getResult());
        } else {
            Log.w("GetDataSummaryIntentService", "onHandleIntent() : failed to retrieve the data summary");
        }
    }
}
