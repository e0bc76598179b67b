/*
 * Posts a blast-transfer request for userName to the call-router URL and reports the outcome to an
 * optional SipManager.StatusCallback. When HttpTask calls onResult, a code of 0 counts as success.
 * The message text comes from the ResultResponseParser that createResponse placed in request.
 */
package com.belrorix.voxox.utils.loader.impl;

import android.content.Context;

import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.HttpTask;
import com.belrorix.voxox.utils.query.ServerConfig;

public class CallbackLoadTask extends HttpTask<BaseResponse, ResultResponseParser> implements HttpTask.HttpTaskListener {

    private final Context context;
    private final String userName;
    private SipManager.StatusCallback callback;

    public CallbackLoadTask(Context context, String userName, SipManager.StatusCallback callback) {
        this.callback = callback;
        setListener(this);

        this.context = context;
        this.userName = userName;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onResult(Integer result) {
        // A null callback is allowed: the result is then dropped and the parser is never read.
        if (callback != null) {
            callback.onStatus(result == 0,
                               ((ResultResponseParser) request).getMessage());
        }
    }

    @Override
    public void setUrl() {
        url = ServerConfig.getCallRouterUrl();
    }

    @Override
    public void buildParams() {
        params = ApiRequestBuilder.blastTransferParams(context, userName);
    }

    @Override
    public void createResponse() {
        request = new ResultResponseParser();
    }
}
