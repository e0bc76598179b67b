/*
 * Authenticates a session against the auth API. The StringPair's first and second values go to
 * ApiRequestBuilder.authenticateParams, and an AccountParser reads the reply into an
 * AccountSettingsModel. Both listener callbacks are empty, so this class shows no progress and
 * does nothing with the result.
 */
package com.belrorix.voxox.utils.http;

import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.internal.datatypes.StringPair;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.AccountParser;

public class UserPresenter extends HttpTask<AccountSettingsModel, AccountParser> implements HttpTask.HttpTaskListener {

    private final StringPair session;

    public UserPresenter(StringPair session) {
        super.setListener(this);

        this.session = session;
    }

    @Override
    public void onPrepare() {}

    @Override
    public void onResult(Integer value) {}

    @Override
    public void setUrl() {
        url = ServerConfig.getAuthUrl();
    }

    @Override
    public void buildParams() {
        params = ApiRequestBuilder.authenticateParams(session.getFirst(), session.getSecond());
    }

    @Override
    public void createResponse() {
        request = new AccountParser();
    }

}
