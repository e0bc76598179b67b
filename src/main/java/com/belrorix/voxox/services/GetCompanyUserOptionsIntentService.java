/*
 * Requests the company user options and copies four feature sections from the JSON response into
 * SessionManager. Those sections are reach-me numbers, on-demand call recording, fax sending and
 * conference members. For each it stores a feature behaviour code and a decline message, and for
 * reach-me numbers it also stores whether spare capacity remains.
 */
package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.belrorix.voxox.xml.handler.EmptyResponseParser;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the company user options from the server and stores the feature settings.
 *
 */
public class GetCompanyUserOptionsIntentService extends IntentService {

    public GetCompanyUserOptionsIntentService(){
        super("GetCompanyUserOptionsIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The raw type is used because the response is read as JSON, not through the parser's
        // result.
        RestfulHttpSyncRequest getCompanyUserOptions =
                new RestfulHttpSyncRequest<>(ServerConfig.getClientUrlNoSlash(), ApiRequestBuilder.companyUserOptionsParams(this), new EmptyResponseParser());

        // When the request fails, nothing is stored, so SessionManager keeps the values it already
        // had.
        if (getCompanyUserOptions.execute() == 0) {
            JSONObject obj = getCompanyUserOptions.getResponseJson();
            JSONObject currentObject;
            if(obj!=null) {
                try {
                    // getJSONObject, getInt and getString throw JSONException for a missing key,
                    // which skips every later section; values stored before the throw remain.
                    currentObject = obj.getJSONObject("REACH_ME_NUMBERS");
                    // The feature is unlocked only while spare capacity remains. Example: a limit
                    // of 3 with 2 in use unlocks it, and a limit of 3 with 3 in use locks it.
                    if (currentObject.getInt("quantityLimit") > currentObject.getInt("quantityInUse")) {
                        //enable feature, user has reach me numbers available.
                        SessionManager.INSTANCE.setFeatureUnlocked(true, this);

                    } else {
                        SessionManager.INSTANCE.setFeatureUnlocked(false, this);
                    }
                    String featureBehaviorCode = currentObject.getString("featureBehaviorCode");
                    if (featureBehaviorCode != null) {
                        SessionManager.INSTANCE.setFeatureStatusOne(featureBehaviorCode, this);
                    }
                    String declineMessage = currentObject.getString("declineMessage");
                    if (declineMessage != null) {
                        SessionManager.INSTANCE.setUpgradeMessageOne(declineMessage, this);
                    }

                    // Each remaining section stores only its behaviour code and decline message,
                    // into its own numbered SessionManager slot.
                    currentObject = obj.getJSONObject("ON_DEMAND_CALL_RECORDING");
                    featureBehaviorCode = currentObject.getString("featureBehaviorCode");
                    if (featureBehaviorCode != null) {
                        SessionManager.INSTANCE.setFeatureStatusTwo(featureBehaviorCode, this);
                    }
                    declineMessage = currentObject.getString("declineMessage");
                    if (declineMessage != null) {
                        SessionManager.INSTANCE.setUpgradeMessageTwo(declineMessage, this);
                    }

                    currentObject = obj.getJSONObject("SEND_FAX");
                    featureBehaviorCode = currentObject.getString("featureBehaviorCode");
                    if (featureBehaviorCode != null) {
                        SessionManager.INSTANCE.setFeatureStatusThree(featureBehaviorCode, this);
                    }
                    declineMessage = currentObject.getString("declineMessage");
                    if (declineMessage != null) {
                        SessionManager.INSTANCE.setUpgradeMessageThree(declineMessage, this);
                    }

                    currentObject = obj.getJSONObject("CONFERENCE_MEMBERS");
                    featureBehaviorCode = currentObject.getString("featureBehaviorCode");
                    if (featureBehaviorCode != null) {
                        SessionManager.INSTANCE.setFeatureStatusFour(featureBehaviorCode, this);
                    }
                    declineMessage = currentObject.getString("declineMessage");
                    if (declineMessage != null) {
                        SessionManager.INSTANCE.setUpgradeMessageFour(declineMessage, this);
                    }

                } catch (JSONException e) {
                    // The message is the same whichever section or key caused the exception.
                    Log.w("GetCompanyUserOptionsIntentService", "getCompanyUserOptions() could not find REACH_ME_NUMBERS");
                }
            }

        } else {
            Log.w("GetCompanyUserOptionsIntentService", "getCompanyUserOptions() failed to retreive Company user options");
        }

    }
}
