/*
 * Handles the result of an account request made with the given credentials. A successful result
 * may save a session for the target user and then asks the GCM service to refresh after login. A
 * failed model or result code 1 logs the user out.
 */
package com.belrorix.voxox.services;

import android.text.TextUtils;

import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.datatypes.StringPair;
import com.belrorix.voxox.utils.http.UserPresenter;
import com.belrorix.voxox.xml.handler.AccountParser;

class SendMessageCallback extends UserPresenter {
    final GcmIntentService service;
    final String target;
    final String source;

    SendMessageCallback(GcmIntentService service, StringPair credentials, String username, String source) {
        super(credentials);
        this.service = service;
        target = username;
        this.source = source;
    }

    @Override
    public void onResult(Integer code) {
        // Only codes 0 and 1 act here; any other code leaves the session untouched and skips the
        // refresh.
        if (code == 0) {
            AccountParser parser = (AccountParser) request;
            AccountSettingsModel model = parser.getModel();
            if (model.isSuccess()) {
                // A session is saved only for a non-empty target that differs from the source;
                // when they match, only the refresh runs.
                if (!target.equals(source) && !TextUtils.isEmpty(target)) {
                    SessionManager.INSTANCE.saveSession(service.getApplicationContext(), target, model);
                }
                service.refreshAfterLogin();
            } else {
                SessionManager2.INSTANCE.logout();
            }
        } else if (1 == code) {
            SessionManager2.INSTANCE.logout();
        }
    }
}
