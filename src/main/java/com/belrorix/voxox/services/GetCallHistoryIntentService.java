/*
 * Downloads call history starting from a timestamp passed in the intent, writes each call with a
 * positive creation time into the call log, and stores the largest creation time found, multiplied
 * by 1000. It then tells local listeners that call history was updated, whether or not the request
 * succeeded.
 */
package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belrorix.voxox.xml.handler.GetCallHistoryResponseParser;
import com.belrorix.voxox.api.response.AdListModel;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;

import java.util.List;

public final class GetCallHistoryIntentService extends IntentService {

	public GetCallHistoryIntentService() {
		super("GetCallHistoryIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// A missing extra gives null, which is passed to the request builder unchanged.
		String serverTimestamp = intent.getStringExtra("serverTimestamp_call");

		// The request asks for 25 entries starting from the given timestamp.
		RestfulHttpSyncRequest<AdListModel, GetCallHistoryResponseParser> getCallHistory =
				new RestfulHttpSyncRequest<AdListModel, GetCallHistoryResponseParser>(ServerConfig.getClientUrlNoSlash(), ApiRequestBuilder.callHistoryParams(this, serverTimestamp, 25), new GetCallHistoryResponseParser());


		int responseCode = getCallHistory.execute();

		// A non-zero code skips the update, but the broadcast below is still sent.
		if (responseCode == 0) {

			List<SimpleCall> calls = getCallHistory.getResult().getAds();

			//call for if callhistory parameter and data exists
			if (calls != null && calls.size() > 0) {

				//first configure our latest timestamp
				long latestTimestamp = 0;

				for(SimpleCall call : calls){

					// Calls with a creation time of 0 or less are neither logged nor counted
					// toward the latest timestamp.
					if(call.getCreatedAt() > 0){

						//then we must update the db
						if (call.getCreatedAt() > latestTimestamp) {
							latestTimestamp = call.getCreatedAt();
						}

						SipManager.INSTANCE.updateCallLog(this, call);
					}

				}

				// The maximum creation time is scaled by 1000. Example: the largest value 1500 is
				// stored as 1500000, and if no call has a positive time, 0 is stored.
				SessionManager.INSTANCE.saveEarliestTimestamp(VoxoxApp.getInstance(), latestTimestamp * 1000);
			}
		}

        broadcastCallHistoryUpdated();
	}

    private void broadcastCallHistoryUpdated() {
        Intent intent = new Intent();
        // Receivers registered with LocalBroadcastManager for "updateCallHistory" refresh their
        // views on this broadcast.
        intent.setAction("updateCallHistory");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
