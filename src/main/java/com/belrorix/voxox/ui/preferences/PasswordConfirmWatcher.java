/*
 * Validates the confirm-password field on each edit: it checks the length first, then whether it
 * equals the new password, and shows one error.
 */
package com.belrorix.voxox.ui.preferences;

import android.text.Editable;
import android.text.TextWatcher;

import com.belrorix.voxox.utils.query.InputValidator;
import com.voicepass.R;

class PasswordConfirmWatcher implements TextWatcher {
    final EditProfileActivity activity;

    PasswordConfirmWatcher(EditProfileActivity parent){
        activity = parent;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int resId = InputValidator.checkPasswordLength(activity.confirmPasswordEdit.getText().toString());
        String errorMsg;
        // A mismatch replaces any length error, so mismatched text of bad length shows only the
        // mismatch message.
        if (!activity.confirmPasswordEdit.getText().toString().equals(activity.newPasswordEdit.getText().toString())) {
            resId = R.string.prompt_password_not_matched;
        }
        // A positive resId is a string resource id; zero or less means both checks passed and no
        // error is set.
        if (resId > 0) {
            errorMsg = activity.context.getString(resId);
            activity.confirmPasswordEdit.setError(errorMsg);
        }
    }
}
