/*
 * Watches text edits and checks the old password field, showing an error on it when the validator
 * rejects the current value.
 */
package com.belrorix.voxox.ui.preferences;

import android.text.Editable;
import android.text.TextWatcher;

import com.belrorix.voxox.utils.query.InputValidator;

class FieldValidationWatcher implements TextWatcher {
    final EditProfileActivity activity;

    FieldValidationWatcher(EditProfileActivity parent){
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
        // The check reads oldPasswordEdit directly rather than the edited text s; a positive
        // result is a string resource id for the error.
        int resId = InputValidator.validatePassword(activity.oldPasswordEdit.getText().toString());
        String errorMsg;
        // Zero or less counts as valid, so no error is set then.
        if (resId > 0) {
            errorMsg = activity.context.getString(resId);
            activity.oldPasswordEdit.setError(errorMsg);
        }
    }
}
