/*
 * Runs one company-user profile request as an HttpTask that acts as its own listener, so HttpTask
 * calls its hooks in order. setUrl chooses the client URL, buildParams asks ApiRequestBuilder for
 * the extended-profile parameters using the context, and createResponse installs the parser that
 * onResult later reads the ProfileModel from.
 */
package com.belrorix.voxox.utils.http;

import android.content.Context;

import com.belrorix.voxox.xml.handler.CompanyUserResponseParser;
import com.belrorix.voxox.api.response.ProfileModel;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;

/**
 * Fetches the extended company-user profile. On success it stores the e-mail, first and last name
 * in the session.
 */
public class AccountFetchTask extends HttpTask<ProfileModel, CompanyUserResponseParser>
        implements HttpTask.HttpTaskListener {

    private final Context context;

    public AccountFetchTask(Context context) {
        // Registering itself before execute() matters because HttpTask.onPreExecute throws
        // IllegalStateException when no listener is set.
        setListener(this);
        this.context = context;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void setUrl() {
        url = ServerConfig.getClientUrlNoSlash();
    }

    @Override
    public void buildParams() {
        this.params = ApiRequestBuilder.companyUserExtendedParams(context);
    }

    @Override
    public void createResponse() {
        this.request = new CompanyUserResponseParser();
    }

    @Override
    public void onResult(Integer result) {
        // Only a result of 0 touches the session; any other value leaves the stored e-mail and
        // names as they were.
        if (result == 0) {
            ProfileModel profile = request.getModel();
            SessionManager.INSTANCE.saveOptionalValues(profile.getEmail(), profile.getFirstName(),
                    profile.getLastName());
        }
    }
}
