/*
 * Defers a call to SignUpActivity.openMainTabs until run is executed.
 */
package com.belrorix.voxox.ui.login;

class SignUpRefreshRunnable implements Runnable {
    final SignUpActivity signUpActivity;

    SignUpRefreshRunnable(SignUpActivity activity) {
        signUpActivity = activity;
    }

    @Override
    public void run() {
        signUpActivity.openMainTabs();
    }
}
