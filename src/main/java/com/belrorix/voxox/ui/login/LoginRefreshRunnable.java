/*
 * Defers a call to LoginActivity.openTabs until run is executed.
 */
package com.belrorix.voxox.ui.login;

class LoginRefreshRunnable implements Runnable {
    final LoginActivity loginActivity;

    LoginRefreshRunnable(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void run() {
        loginActivity.openTabs();
    }
}
