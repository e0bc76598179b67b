/*
 * Sends a barge-in request for userName to the call-router URL through the HttpTask flow, using
 * this task as its own listener and a ResultResponseParser for the reply. The constructor takes no
 * callback, so no outcome leaves this class.
 */
package com.belrorix.voxox.utils.loader.impl;

import android.content.Context;

import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.HttpTask;
import com.belrorix.voxox.utils.query.ServerConfig;

public class AccountLoadTask extends HttpTask<BaseResponse, ResultResponseParser> implements
        HttpTask.HttpTaskListener {

    private final Context context;
    private final String userName;

    public AccountLoadTask(Context context, String userName) {
        setListener(this);

        this.context = context;
        this.userName = userName;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onResult(Integer result) {
        if (result != 0) {
        }
    }

    @Override
    public void setUrl() {
        url = ServerConfig.getCallRouterUrl();
    }

    @Override
    public void buildParams() {
        // context and userName are handed unchanged to ApiRequestBuilder, which builds the
        // barge-in parameters.
        params = ApiRequestBuilder.bargeInParams(context, userName);
    }

    @Override
    public void createResponse() {
        request = new ResultResponseParser();
    }
}
