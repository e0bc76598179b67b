/*
 * Base for one-shot HTTP requests driven by a listener that fills the task's fields. On the UI
 * thread, onPreExecute calls the listener's onPrepare, setUrl, buildParams and createResponse in
 * that order. doInBackground then checks url, params and request, runs a RestfulHttpSyncRequest
 * and keeps its response code in statusCode. onPostExecute passes the integer result to the
 * listener's onResult.
 */
package com.belrorix.voxox.utils.http;

import android.os.AsyncTask;

import com.belrorix.voxox.xml.handler.ResponseParser;
import com.belrorix.voxox.api.response.BaseResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class HttpTask<T extends BaseResponse, U extends ResponseParser<T>>
        extends AsyncTask<Void, Void, Integer> {

    protected List<NameValuePair> params;
    protected String url;
    protected U request;
    /**
     * statusCode stays -1 until runRequest has run a request.
     */
    protected int statusCode = -1;

    private HttpTaskListener listener;
    /**
     * A negative limit means the request is built without a limit argument.
     */
    private int limit = -1;

    @Override
    protected Integer doInBackground(Void... args) {
        return runRequest(args);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

    public HttpTask() {
    }

    public HttpTask(int limit) {
        this.limit = limit;
    }

    public void setListener(HttpTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener == null) {
            // onPreExecute runs inside execute(), so a missing listener makes execute() itself
            // throw, before any background work.
            throw new IllegalStateException("HttpAsyncTaskListener interface must be implemented");
        }

        listener.onPrepare();
        listener.setUrl();
        listener.buildParams();
        listener.createResponse();
    }

    protected Integer runRequest(Void... args) {
        // Any hook that leaves its field null, such as a buildParams that returns early, makes the
        // background run fail with this exception.
        if (url == null || params == null || request == null) {
            throw new IllegalStateException("HttpAsyncTaskListener interface must be implemented and initialized properly");
        }
        RestfulHttpSyncRequest<T, U> httpRequest;
        if (limit < 0) {
            httpRequest = new RestfulHttpSyncRequest<T, U>(url, params, request);
        } else {
            httpRequest = new RestfulHttpSyncRequest<T, U>(url, params, request, limit);
        }
        // The parser in request is handed to the request object, and subclasses read the parsed
        // model back from request in onResult.
        int result = httpRequest.execute();
        statusCode = httpRequest.getResponseCode();
        return result;
    }

    protected void handleResult(Integer result) {
        super.onPostExecute(result);
        // The listener is not checked again here, because onPreExecute already required it.
        listener.onResult(result);
    }

    public interface HttpTaskListener {
        void onPrepare();

        void setUrl();

        void buildParams();

        void createResponse();

        void onResult(Integer result);
    }
}
