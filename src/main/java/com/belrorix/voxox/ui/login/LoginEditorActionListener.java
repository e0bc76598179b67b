/*
 * Starts a login from the keyboard when the editor action id is the login action or IME_NULL.
 */
package com.belrorix.voxox.ui.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.voicepass.R;

class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final LoginActivity loginActivity;

    LoginEditorActionListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            loginActivity.attemptLogin();
            // Returning true marks the action handled; other ids return false and keep their
            // default behaviour.
            return true;
        }
        return false;
    }
}
