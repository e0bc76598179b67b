/*
 * Sends a phone number to the client API using ApiRequestBuilder.addBlacklistedParams, and reads
 * the reply with a GenericResponseParser. It acts as its own HttpTask listener with empty
 * onPrepare and onResult, so this class shows no progress and takes no action on the outcome.
 */
package com.belrorix.voxox.utils.http;

import android.content.Context;

import com.belrorix.voxox.api.response.EmptyResponseModel;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.GenericResponseParser;

public class UrlPresenter extends HttpTask<EmptyResponseModel, GenericResponseParser> implements HttpTask.HttpTaskListener {

    final String phoneNumber;
    private final Context context;

    public UrlPresenter(Context context, final String number) {
        super.setListener(this);
        this.context = context;

        this.phoneNumber = number;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onResult(Integer result) {
    }

    @Override
    public void setUrl() {
        // Uses the client URL form that has no slash before the question mark.
        url = ServerConfig.getClientUrlNoSlash();
    }

    @Override
    public void buildParams() {
        params = ApiRequestBuilder.addBlacklistedParams(context, phoneNumber);
    }

    @Override
    public void createResponse() {
        request = new GenericResponseParser();
    }

}
