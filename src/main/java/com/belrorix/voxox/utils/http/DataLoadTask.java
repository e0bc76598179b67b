package com.belrorix.voxox.utils.http;

import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;

/**
 * Requests findme status from the extension URL. onTaskFinished is empty, so the outcome isn't
 * reported anywhere.
 */
public class DataLoadTask extends HttpTask<BaseResponse, ResultResponseParser> implements HttpTask.HttpTaskListener {

    final boolean refresh;
    final String key;

    public DataLoadTask(boolean refresh, String key) {
        setListener(this);

        this.refresh = refresh;
        this.key = key;
    }

    @Override
    public void onTaskStarted() {

    }

    @Override
    public void onTaskFinished(Integer result) {

    }

    @Override
    public void initUrl() {
        url = ServerConfig.getExtensionUrl();
    }

    @Override
    public void initParams() {
        // refresh and key are passed unchanged to the request builder.
        params = ApiRequestBuilder.setFindmeStatusParams(refresh, key);
    }

    @Override
    public void initParser() {
        request = new ResultResponseParser();
    }
}
