/*
 * Keeps the request-code button in step with the phone number field. After each edit, while the
 * number form is showing, the button is enabled only when isPhoneNumberValid holds.
 */
package com.belrorix.voxox.ui.login;

import android.text.Editable;
import android.text.TextWatcher;

class PinEnableWatcher implements TextWatcher {

    final SmsVerifyActivity smsVerifyActivity;

    PinEnableWatcher(SmsVerifyActivity smsVerifyActivity) {
        this.smsVerifyActivity = smsVerifyActivity;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
        if (!smsVerifyActivity.showingCodeEntry)
            smsVerifyActivity.setButtonEnabled(smsVerifyActivity.requestCodeButton, smsVerifyActivity.isPhoneNumberValid());
    }
}
