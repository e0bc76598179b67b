package com.belrorix.voxox.ui.preferences;

import android.text.Editable;
import android.text.TextWatcher;

import com.belrorix.voxox.utils.query.InputValidator;

class SecondFieldValidationWatcher implements TextWatcher {
    final EditProfileActivity activity;

    SecondFieldValidationWatcher(EditProfileActivity parent){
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
        String errorMsg;
        int resId = InputValidator.checkPasswordLength(activity.newPasswordEdit.getText().toString());
        if (resId > 0) {
            errorMsg = activity.context.getString(resId);
            activity.newPasswordEdit.setError(errorMsg);
        }
    }
}
