/*
 * Fills HttpTask's url, params and request fields for a findme-status call. refresh and key are
 * passed unchanged to ApiRequestBuilder, and a ResultResponseParser is created for the reply.
 */
package com.belrorix.voxox.utils.http;

import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;

/**
 * Requests findme status from the extension URL. onResult is empty, so the outcome isn't
 * reported anywhere.
 */
public class DataLoadTask extends HttpTask<BaseResponse, ResultResponseParser> implements HttpTask.HttpTaskListener {

    final boolean refresh;
    final String key;

    public DataLoadTask(boolean refresh, String key) {
        // Registering itself as listener sends the HttpTask callbacks to the empty hooks below, so
        // no caller receives the reply.
        setListener(this);

        this.refresh = refresh;
        this.key = key;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onResult(Integer result) {

    }

    @Override
    public void setUrl() {
        url = ServerConfig.getExtensionUrl();
    }

    @Override
    public void buildParams() {
        params = ApiRequestBuilder.setFindmeStatusParams(refresh, key);
    }

    @Override
    public void createResponse() {
        request = new ResultResponseParser();
    }
}
