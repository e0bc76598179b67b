package com.belrorix.voxox.utils.http;

import android.content.Context;

import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.ui.contacts.CallerIdDialogFragment;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;

/**
 * Sends a caller-ID request for contactId to the client URL and reports the outcome through the
 * lookup callback.
 */
public class ContactLoadTask extends HttpTask<BaseResponse, ResultResponseParser> implements HttpTask.HttpTaskListener {

    private final Context context;
    private final String userName;
    private final int contactId;
    private CallerIdDialogFragment.LookupCallback callback;

    public ContactLoadTask(Context context, String userName, int contactId,
                           CallerIdDialogFragment.LookupCallback callback) {
        // Registers this task as its own listener so HttpTask calls back into onResult here.
        setListener(this);

        this.context = context;
        this.userName = userName;
        this.contactId = contactId;
        this.callback = callback;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onResult(Integer result) {
        // A result of 0 counts as success and any other code as failure. The text comes from the
        // parser set in createResponse, and callback must be non-null.
        callback.onLookupComplete(result == 0,
                ((ResultResponseParser) request)
                        .getMessage());
    }

    @Override
    public void setUrl() {
        url = ServerConfig.getClientUrl();
    }

    @Override
    public void buildParams() {
        params = ApiRequestBuilder.setCallerIdParams(context, userName, contactId);
    }

    @Override
    public void createResponse() {
        request = new ResultResponseParser();
    }
}
