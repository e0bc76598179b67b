/*
 * Runs a login request through UserPresenter and turns its exit code into a final login status.
 * The current account session is cleared before the request starts. On result, the parsed account
 * must report success and carry a username, password and server, and the session must then save
 * with the typed credentials. Any failed check sets SessionManager mode four and forces exit code
 * 1. The outcome is then recorded with AnalyticsTracker and handed to
 * LoginActivity.postLoginStatus.
 */
package com.belrorix.voxox.ui.login;

import com.belrorix.voxox.xml.handler.AccountParser;
import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.datatypes.StringPair;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.http.UserPresenter;

class LoginAsyncTask extends UserPresenter {

    final LoginActivity loginActivity;
    /**
     * Typed username as first and password as second, passed to the session save after a
     * successful response.
     */
    final StringPair credentials;

    LoginAsyncTask(LoginActivity loginActivity, StringPair servicePair, StringPair credentials) {
        super(servicePair);

        this.loginActivity = loginActivity;
        this.credentials = credentials;
    }

    /**
     * The session is cleared when the request starts, not after the result, so it is gone even
     * when this login then fails.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AccountManager.INSTANCE.clearSession();
    }

    @Override
    public void onResult(Integer exitCode) {
        // The cast assumes the request set up for this task is an AccountParser; any other parser
        // type would throw ClassCastException here.
        final AccountSettingsModel account = ((AccountParser) request).getModel();

        // Only a request that finished with 0 is checked further; any other exit code passes
        // unchanged to analytics and the activity.
        if (exitCode == 0) {
            if (account.isSuccess()) {
                if (hasRequiredFields(account)) {
                    // The boolean is the result of saving the session, so a failed save is treated
                    // as invalid credentials.
                    final boolean credentialsValid = verifyCredentials(account, credentials.getFirst(), credentials.getSecond());
                    if (!credentialsValid) {
                        SessionManager.INSTANCE.setModeFour();
                        exitCode = 1;

                    } else {
                        // Runs only when saving succeeded.
                        AccountManager.INSTANCE.loadSession(loginActivity);
                    }
                } else {
                    SessionManager.INSTANCE.setModeFour();
                    exitCode = 1;
                }
            } else {
                SessionManager.INSTANCE.setModeFour();
                exitCode = 1;
            }
        }

        String tempDisplayName = SessionManager.INSTANCE.getDisplayName(loginActivity);
        String tempDestination = "";
        String tempNumberAddedNo = "";
        String tempDescription = "";
        if (account != null && account.getMessage() != null) {
            tempDescription = account.getMessage();
        } else {
            tempDescription = "NO DESCRIPTION AVAILABLE";
        }
        // exitCode is read after the checks above, so a request that returned 0 but failed a check
        // is tracked as a failed login.
        AnalyticsTracker.getInstance().trackLogin(exitCode == 0, tempDisplayName, tempDestination, tempNumberAddedNo, tempDescription);

        loginActivity.postLoginStatus(exitCode);
    }

    private boolean hasRequiredFields(AccountSettingsModel account) {
        return account.getUsername() != null
                && account.getPassword() != null
                && account.getServer() != null;
    }

    /**
     * No comparison happens here: this saves the fetched account with the typed username and
     * password and returns whether the save succeeded.
     */
    private boolean verifyCredentials(AccountSettingsModel fetchedAccount, String username, String password) {
        return SessionManager.INSTANCE.saveAccountSession(loginActivity, username, password, fetchedAccount);
    }
}
