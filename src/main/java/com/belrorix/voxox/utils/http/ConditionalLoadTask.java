/*
 * Sends a request to the client URL that removes or adds a favorite for userName and reports the
 * outcome to a ContactDetailsAdapter.ResultCallback. The task is its own HttpTask listener and
 * fills the inherited url, params and request fields from its overrides. onResult relies on
 * request already holding the ResultResponseParser from createResponse.
 */
package com.belrorix.voxox.utils.http;

import android.content.Context;

import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.ui.adapters.ContactDetailsAdapter;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;

public class ConditionalLoadTask extends HttpTask<BaseResponse, ResultResponseParser> implements
        HttpTask.HttpTaskListener {

    private final Context context;
    private final String userName;
    private final Boolean offline;
    private ContactDetailsAdapter.ResultCallback callback;

    public ConditionalLoadTask(Context context, String userName, Boolean offline,
                               ContactDetailsAdapter.ResultCallback callback) {
        setListener(this);

        this.context = context;
        this.userName = userName;
        this.callback = callback;
        this.offline = offline;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onResult(Integer result) {
        // A result of 0 counts as success. The message text comes from the parser created in
        // createResponse.
        callback.onResult(result == 0, ((ResultResponseParser) request)
                .getMessage());
    }

    @Override
    public void setUrl() {
        url = ServerConfig.getClientUrl();
    }

    @Override
    public void buildParams() {
        // When offline is true the remove-favorite parameters are sent, and when it is false the
        // add-favorite ones. Because offline is a Boolean, a null value throws on unboxing here.
        if (offline) {
            params = ApiRequestBuilder.removeFavoriteParams(context, userName);
        } else {
            params = ApiRequestBuilder.addFavoriteParams(context, userName);
        }
    }

    @Override
    public void createResponse() {
        request = new ResultResponseParser();
    }
}
