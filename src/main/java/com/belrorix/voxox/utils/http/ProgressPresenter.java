/*
 * Asks the callback API to set up a ringback call to a given number while a please-wait dialog is
 * on screen. As an HttpTask, it registers itself as its own listener. It fills the inherited url,
 * params and request fields from its overrides. onPrepare shows the dialog and onResult dismisses
 * it.
 */
package com.belrorix.voxox.utils.http;

import android.app.ProgressDialog;
import android.content.Context;

import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.voicepass.R;

public class ProgressPresenter extends HttpTask<BaseResponse, ResultResponseParser> implements HttpTask.HttpTaskListener {

    private final Context context;
    private final ProgressDialog progressDialog;
    private final String number;

    public ProgressPresenter(Context context, String number) {
        // The task is its own listener, so the HttpTask callbacks arrive in onPrepare and onResult
        // below.
        super.setListener(this);
        this.context = context;
        this.number = number;

        progressDialog = new ProgressDialog(this.context);
    }

    @Override
    public void onPrepare() {
        progressDialog.setTitle(context.getString(R.string.title_call_connect_scheduling_ringback));
        progressDialog.setMessage(context.getString(R.string.info_please_wait));
        progressDialog.show();
    }

    @Override
    public void onResult(Integer result) {
        if (progressDialog != null) progressDialog.dismiss();

        if (result.intValue() != 0) {
            // some error happened
        }
    }

    @Override
    public void setUrl() {
        url = ServerConfig.getCallbackUrl();
    }

    @Override
    public void buildParams() {
        // The number is placed into the call-connect parameter set that is built from the context.
        params = ApiRequestBuilder.callConnectParams(context, number);
    }

    @Override
    public void createResponse() {
        request = new ResultResponseParser();
    }

}
