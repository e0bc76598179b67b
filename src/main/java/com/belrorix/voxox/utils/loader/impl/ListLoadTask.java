/*
 * Asks the call router to start a conference among several names or, when single is set, to join
 * one other party. The reply is parsed by a ConferenceIdResponseParser into a StringValueModel.
 * The task is its own HttpTask listener and takes no callback, so nothing outside it receives the
 * result.
 */
package com.belrorix.voxox.utils.loader.impl;

import android.content.Context;

import com.belrorix.voxox.xml.handler.ConferenceIdResponseParser;
import com.belrorix.voxox.api.response.StringValueModel;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.HttpTask;
import com.belrorix.voxox.utils.query.ServerConfig;

import java.util.List;

public class ListLoadTask extends HttpTask<StringValueModel, ConferenceIdResponseParser> implements HttpTask.HttpTaskListener {

    private final Context context;
    private final String userName;
    private final List<String> names;
    private final boolean single;

    public ListLoadTask(Context context, String userName, List<String> names, boolean single) {
        setListener(this);

        this.context = context;
        this.userName = userName;
        this.names = names;
        this.single = single;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onResult(Integer result) {
        if (result == 0) {
        }
    }

    @Override
    public void setUrl() {
        url = ServerConfig.getCallRouterUrl();
    }

    @Override
    public void buildParams() {
        // In single mode only names.get(0) is sent, so names must hold at least one entry or an
        // IndexOutOfBoundsException is thrown. For example, with three names only the first is
        // used.
        if (!single) {
            params = ApiRequestBuilder.conferenceStartParams(context, userName, names);
        } else {
            params = ApiRequestBuilder.conferenceJoinOtherParams(context, userName, names.get(0));
        }
    }

    @Override
    public void createResponse() {
        request = new ConferenceIdResponseParser();
    }
}
