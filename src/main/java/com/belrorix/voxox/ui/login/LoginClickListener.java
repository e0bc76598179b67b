/*
 * Sends a click on any view it is attached to into LoginActivity.attemptLogin; the clicked view is
 * ignored.
 */
package com.belrorix.voxox.ui.login;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity loginActivity;

    LoginClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View view) {
        loginActivity.attemptLogin();
    }
}
