/*
 * Defers a call to LoginActivity.handleLoginStatus, keeping the context and status given at
 * construction until run executes it.
 */
package com.belrorix.voxox.ui.login;

import android.content.Context;

class LoginAttemptRunnable implements Runnable {

    final LoginActivity loginActivity;
    final Context context;
    final Integer status;

    LoginAttemptRunnable(LoginActivity loginActivity, Context context, Integer integer) {
        this.loginActivity = loginActivity;
        this.context = context;
        status = integer;
    }

    @Override
    public void run() {
        loginActivity.handleLoginStatus(context, status);
    }
}
