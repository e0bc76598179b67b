/*
 * Defers a call to SignUpActivity.handleResult, keeping the context and status given at
 * construction until run executes it.
 */
package com.belrorix.voxox.ui.login;

import android.content.Context;

class SignUpAttemptRunnable implements Runnable {
    final SignUpActivity signUpActivity;
    final Context context;
    final Integer status;

    SignUpAttemptRunnable(SignUpActivity signUpActivity, Context context, Integer i) {
        this.signUpActivity = signUpActivity;
        this.context = context;
        status = i;
    }

    @Override
    public void run() {
        signUpActivity.handleResult(context, status);
    }
}
